/*
 * Wraps an AdViewListener so that fetch failure and fetch finish go through the base class's fail
 * and success with no payload. The invokeFailImpl and invokeSuccessImpl overrides then call the
 * wrapped listener, while clicks and fetch starts are forwarded directly.
 */
package com.rentavik.lib.component.networkcomponent.adsense;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.google.ads.AdViewListener;

final class AdsenseLifecycleAdaptor extends AbstractLifecycleAdaptor<Object> implements
        AdViewListener {
    private final AdViewListener listener;

    AdsenseLifecycleAdaptor(AdViewListener listener, String logTag) {
        super(logTag + " AdsenseLifecycleAdaptor");
        this.listener = listener;
    }

    @Override
    protected void invokeFailImpl(Object params, Object... extraParams) {
        listener.onAdFetchFailure();
    }

    @Override
    protected void invokeSuccessImpl(Object params, Object... extraParams) {
        listener.onFinishFetchAd();
    }

    @Override
    public void onAdFetchFailure() {
        // No ad object comes with this callback, so null is the payload.
        fail(null);
    }

    @Override
    public void onClickAd() {
        listener.onClickAd();
    }

    @Override
    public void onFinishFetchAd() {
        success(null);
    }

    @Override
    public void onStartFetchAd() {
        listener.onStartFetchAd();
    }
}
