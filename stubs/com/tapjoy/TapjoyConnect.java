// Stand-in for the Tapjoy SDK: one connect instance that connects to nothing.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    public static TapjoyConnect getTapjoyConnectInstance(Context context) {
        return INSTANCE;
    }

    // Callers end the connection through this public finalize; there is nothing to end here.
    @Override
    public void finalize() {
    }
}
