/* Stand-in for the Rentavik SDK's IRentavikAdaptor: what a network adaptor offers. */
package com.rentavik.lib.component;

import android.view.View;

public interface IRentavikAdaptor {

    enum RentavikAdType {
        BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE
    }

    String getNetworkName();

    RentavikAdType getAdType();

    boolean supports(String action);

    View getNewAd();

    View precacheAd();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();

    void startViewSession();

    void endViewSession();

    void destroy();
}
