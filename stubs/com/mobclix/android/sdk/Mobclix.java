// Stand-in for the Mobclix SDK: the singleton that holds the application id callers write into it.
package com.mobclix.android.sdk;

public final class Mobclix {
    private static final Mobclix INSTANCE = new Mobclix();

    // Written by reflection by the callers.
    private String applicationId;

    public static Mobclix getInstance() {
        return INSTANCE;
    }
}
