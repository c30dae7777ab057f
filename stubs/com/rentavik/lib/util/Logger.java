/* Stand-in for the Rentavik SDK's Logger: writes to android.util.Log; logging is always on. */
package com.rentavik.lib.util;

import android.util.Log;

/**
 * Each call passes straight to android.util.Log, and isLoggable always reports true.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private Logger() {}

    public static Logger getInstance() {
        return INSTANCE;
    }

    public boolean isLoggable() {
        return true;
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
