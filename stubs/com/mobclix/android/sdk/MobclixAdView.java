// Stand-in for the Mobclix SDK: an empty banner view; getAd does nothing and no ad comes.
package com.mobclix.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends FrameLayout {
    private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
    private long refreshTime;
    private boolean shouldRotate;

    public MobclixAdView(Context context) {
        super(context);
    }

    public void addMobclixAdViewListener(MobclixAdViewListener listener) {
        listeners.add(listener);
    }

    public void removeMobclixAdViewListener(MobclixAdViewListener listener) {
        listeners.remove(listener);
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setShouldRotate(boolean shouldRotate) {
        this.shouldRotate = shouldRotate;
    }

    public void getAd() {
    }

    public void cancelAd() {
    }
}
