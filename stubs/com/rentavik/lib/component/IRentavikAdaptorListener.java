/* Stand-in for the Rentavik SDK's IRentavikAdaptorListener: where adaptors report their results. */
package com.rentavik.lib.component;

public interface IRentavikAdaptorListener {

    void didLoad(String networkName, boolean isInterstitial);

    void failedToLoad(String networkName, boolean isInterstitial, String message);

    void adWasClicked(String networkName, boolean isInterstitial);
}
