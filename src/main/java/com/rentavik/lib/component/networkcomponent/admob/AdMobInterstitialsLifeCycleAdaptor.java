/*
 * Sits between an AdMob interstitial and the caller's listener. AdMob callbacks go to the base
 * class's fail and success, and the invokeFailImpl and invokeSuccessImpl overrides forward the
 * same ad to the wrapped listener.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.admob.android.ads.InterstitialAd;
import com.admob.android.ads.InterstitialAdListener;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

final class AdMobInterstitialsLifeCycleAdaptor extends
        AbstractLifecycleAdaptor<InterstitialAd> implements
        InterstitialAdListener {

    private final InterstitialAdListener listener;

    AdMobInterstitialsLifeCycleAdaptor(InterstitialAdListener listener, String logTag) {

        // The log tag is the caller's tag plus a fixed suffix naming this adaptor.
        super(logTag + " InterstitialsAdMobLifecycleAdaptor");
        this.listener = listener;
    }

    @Override
    protected void invokeFailImpl(InterstitialAd params, Object... extraParams) {
        listener.onFailedToReceiveInterstitial(params);
    }

    @Override
    protected void invokeSuccessImpl(InterstitialAd params, Object... extraParams) {
        listener.onReceiveInterstitial(params);
    }

    @Override
    public void onFailedToReceiveInterstitial(InterstitialAd interstitial) {
        fail(interstitial);
    }

    @Override
    public void onReceiveInterstitial(InterstitialAd interstitial) {
        success(interstitial);
    }
}
