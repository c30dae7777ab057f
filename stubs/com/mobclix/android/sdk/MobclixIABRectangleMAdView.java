// Stand-in for the Mobclix SDK: the 300x250 rectangle banner, empty like every banner here.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixIABRectangleMAdView extends MobclixAdView {
    public MobclixIABRectangleMAdView(Context context) {
        super(context);
    }
}
