/*
 * Stand-in for the Rentavik SDK's RentavikView: an empty FrameLayout that keeps its settings;
 * there is no ad server, so a request never brings an ad.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rentavik.lib.util.Logger;

public class RentavikView extends FrameLayout {

    private static final Logger LOG = Logger.getInstance();

    private boolean mPaused;
    private String mPublisherId;
    private String mZoneId;
    private String mViewId;
    private int mDefaultSessionLife;
    private IRentavikAdListener mListener;

    public RentavikView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
    }

    public void setRentavikViewId(String viewId) {
        mViewId = viewId;
    }

    public void setDefaultSessionLife(int seconds) {
        mDefaultSessionLife = seconds;
    }

    public void setRentavikAdListener(IRentavikAdListener listener) {
        mListener = listener;
    }

    /**
     * No ad server is reachable here: the request yields no ad and no callback.
     */
    public void sendRequestForAd() {
        if (LOG.isLoggable()) {
            LOG.logDebug("RentavikView", "No ad for view " + mViewId + ", zone " + mZoneId);
        }
    }

    public void destroy() {
        mListener = null;
    }
}
