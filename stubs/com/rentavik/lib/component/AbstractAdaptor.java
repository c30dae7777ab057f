/*
 * Stand-in for the Rentavik SDK's AbstractAdaptor: base of the network adaptors; keeps the context,
 * view id, log tag, layout animation and the listener that results go to.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.util.Logger;

import java.util.Map;

public abstract class AbstractAdaptor implements IRentavikAdaptor {

    protected static final Logger LOG = Logger.getInstance();

    protected String mTag;

    private final Context mContext;
    private final String mViewId;
    private IRentavikAdaptorListener mAdaptorListener;
    private IViewAnimator mLayoutAnimation;

    protected AbstractAdaptor(Context context, String viewId) {
        mContext = context;
        mViewId = viewId;
        mTag = viewId;
    }

    /**
     * Reads and checks the network's parameters from the server.
     */
    protected abstract void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException;

    protected static void checkNotNull(Object value, String message)
            throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getViewId() {
        return mViewId;
    }

    /**
     * Public because the video player activity reports to it too.
     */
    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        mAdaptorListener = listener;
    }

    protected IViewAnimator getLayoutAnimation() {
        return mLayoutAnimation;
    }

    protected void setLayoutAnimation(IViewAnimator animation) {
        mLayoutAnimation = animation;
    }

    /** Banner adaptors have no interstitial. */
    @Override
    public void precacheInterstitialAd() {
    }

    @Override
    public void showPrecachedInterstitialAd() {
    }

    /** No impressions are counted here, so a view session needs no work. */
    @Override
    public void startViewSession() {
    }

    @Override
    public void endViewSession() {
    }

    @Override
    public void destroy() {
    }
}
