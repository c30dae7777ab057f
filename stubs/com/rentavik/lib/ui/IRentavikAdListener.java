/* Stand-in for the Rentavik SDK's IRentavikAdListener: the callbacks a RentavikView reports to. */
package com.rentavik.lib.ui;

public interface IRentavikAdListener {

    void attemptingToLoad(String adNetworkName);

    void startRequestToServer();

    void finishRequestToServer();

    void requestThrottled(int secsUntilRequestCanBeSent);

    void didLoad(String adNetworkName, boolean adFilled);

    void didPrecacheAd(String adNetworkName);

    void failedToLoad(String adNetworkName);

    void failedToDisplayAds();

    void adNetworkWasClicked(String adNetworkName);

    void adNetworkPresentFullScreen(String adNetworkName);

    void adNetworkDismissFullScreen(String adNetworkName);
}
