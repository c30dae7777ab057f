// Stand-in for the Greystripe SDK: the callbacks of a banner view.
package com.greystripe.android.sdk;

public interface BannerListener {
    void onFailedToReceiveAd(BannerView view);

    void onReceivedAd(BannerView view);
}
