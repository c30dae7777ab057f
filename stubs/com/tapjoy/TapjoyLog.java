// Stand-in for the Tapjoy SDK: the log switch, with nothing to log.
package com.tapjoy;

public final class TapjoyLog {
    public static void enableLogging(boolean enable) {
    }
}
