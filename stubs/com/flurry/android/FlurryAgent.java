// Stand-in for the Flurry SDK: sessions, page views, events and errors are accepted and dropped.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onError(String errorId, String message, String errorClass) {
    }
}
