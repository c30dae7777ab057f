// Stand-in for the Google AdSense SDK: an empty ad view; showAds keeps the request and no ad comes.
package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class GoogleAdView extends FrameLayout {
    private int autoRefreshSeconds;
    private AdViewListener listener;
    private AdSenseSpec spec;

    public GoogleAdView(Context context) {
        super(context);
    }

    public void setAutoRefreshSeconds(int seconds) {
        autoRefreshSeconds = seconds;
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void showAds(AdSenseSpec spec) {
        this.spec = spec;
    }
}
