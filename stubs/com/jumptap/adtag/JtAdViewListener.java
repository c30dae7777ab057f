// Stand-in for the JumpTap SDK: the callbacks of a banner view.
package com.jumptap.adtag;

public interface JtAdViewListener {
    void onAdError(JtAdView view, int widgetId, int errorCode);

    void onFocusChange(JtAdView view, int widgetId, boolean hasFocus);

    void onInterstitialDismissed(JtAdView view, int widgetId);

    void onNewAd(JtAdView view, int widgetId, String responseContent);

    void onNoAdFound(JtAdView view, int widgetId);
}
