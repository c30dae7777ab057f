// Stand-in for the Google AdSense SDK: the callbacks of an ad view.
package com.google.ads;

public interface AdViewListener {
    void onAdFetchFailure();

    void onClickAd();

    void onFinishFetchAd();

    void onStartFetchAd();
}
