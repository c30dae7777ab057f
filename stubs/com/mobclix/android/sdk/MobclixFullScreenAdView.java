// Stand-in for the Mobclix SDK: a full-screen ad that is never loaded nor shown.
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad methods are empty, so listeners never hear back, unlike the Mobclix SDK.
 */
public class MobclixFullScreenAdView {
    private final Activity activity;
    private final List<MobclixFullScreenAdViewListener> listeners =
            new ArrayList<MobclixFullScreenAdViewListener>();

    public MobclixFullScreenAdView(Activity activity) {
        this.activity = activity;
    }

    public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
        listeners.add(listener);
    }

    public void removeMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
        listeners.remove(listener);
    }

    public void requestAd() {
    }

    public void displayRequestedAd() {
    }

    public void requestAndDisplayAd() {
    }
}
