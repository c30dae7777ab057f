// Stand-in for the AdMob SDK: the callbacks of an interstitial.
package com.admob.android.ads;

public interface InterstitialAdListener {
    void onFailedToReceiveInterstitial(InterstitialAd interstitial);

    void onReceiveInterstitial(InterstitialAd interstitial);
}
