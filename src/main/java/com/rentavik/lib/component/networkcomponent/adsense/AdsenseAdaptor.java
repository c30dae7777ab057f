/*
 * Adapts an AdSense GoogleAdView banner to the adaptor framework. checkParameters reads server
 * settings into fields, and getNewAd turns them into an AdSenseSpec and builds a fresh view on
 * each call. Ad callbacks reach the inner listener through an AdsenseLifecycleAdaptor. The
 * listener reports load, failure and clicks to the adaptor listener under the name "adsense", and
 * starts the layout animation on a click.
 */
package com.rentavik.lib.component.networkcomponent.adsense;

import android.content.Context;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.IViewAnimator;
import com.rentavik.lib.component.animation.BaseLayoutAnimation;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;

import java.util.Map;

final class AdsenseAdaptor extends AbstractAdaptor {
    private static final String NETWORK_NAME = "adsense";

    private static final String TYPE_TEXT_IMAGE = "TextImage";
    private static final String TYPE_IMAGE = "Image";

    private static final String SIZE_300X250 = "300x250";

    private static final String YES = "YES";

    private String mPubId;
    private String mCompanyName;
    private String mAppName;
    private String mKeywords;
    private String mChannel;
    private String mAdType;
    private boolean mIsDebugMode;
    private GoogleAdView adView;
    private String mAdSize;

    // Listeners
    private final AdViewListener listener = new AdViewListener() {
        @Override
        public void onAdFetchFailure() {
            if (LOG.isLoggable()) {
                LOG.logInfo(mTag, "Failed to recieve Adsense... Restarting...");
            }

            getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
        }

        @Override
        public void onClickAd() {
            // Animation and listener may both be absent, so each is checked before use.
            IViewAnimator anim = getLayoutAnimation();
            IRentavikAdaptorListener listener = getAdaptorListener();

            if (anim != null) {
                anim.startAnimation();
            }

            if (listener != null) {
                listener.adWasClicked(NETWORK_NAME, false);
            }
        }

        @Override
        public void onFinishFetchAd() {
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }

        @Override
        public void onStartFetchAd() {
        }
    };

    // Methods to parse attributes
    private static AdSenseSpec.AdFormat getSize(String adFormat) {
        // Matching is by substring: "300x250" anywhere selects the large format, and null or
        // anything else gives 320x50.
        if (adFormat != null && adFormat.contains(SIZE_300X250)) {
            return AdSenseSpec.AdFormat.FORMAT_300x250;
        }

        return AdSenseSpec.AdFormat.FORMAT_320x50;
    }

    private static AdSenseSpec.AdType getType(String adType) {
        if (adType != null) {
            // Order matters: "TextImage" also contains "Image", so it is tested first; anything
            // unmatched, or null, falls back to TEXT.
            if (adType.contains(TYPE_TEXT_IMAGE)) {
                return AdSenseSpec.AdType.TEXT_IMAGE;
            } else if (adType.contains(TYPE_IMAGE)) {
                return AdSenseSpec.AdType.IMAGE;
            }
        }

        return AdSenseSpec.AdType.TEXT;
    }

    AdsenseAdaptor(Context context, String viewId) {
        super(context, viewId);

        mTag = viewId + " AdsenseAdaptor";
    }

    private void createComponent() {
        adView = new GoogleAdView(getContext());
        setLayoutAnimation(new BaseLayoutAnimation(adView));
        adView.setAutoRefreshSeconds(-1);
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        // Fields that checkParameters left unset stay null and are passed as they are; only pubID
        // is required there.
        AdSenseSpec adSenseSpec = new AdSenseSpec(mPubId)
                .setCompanyName(mCompanyName)
                .setAppName(mAppName)
                .setKeywords(mKeywords)
                .setChannel(mChannel)
                .setAdType(getType(mAdType))
                .setAdTestEnabled(mIsDebugMode)
                .setAdFormat(getSize(mAdSize));

        // Each call replaces the previous GoogleAdView with a new one that has its own layout
        // animation and lifecycle listener.
        createComponent();
        adView.setAdViewListener(new AdsenseLifecycleAdaptor(listener, getViewId()));
        adView.showAds(adSenseSpec);
        return adView;
    }

    @Override
    public View precacheAd() {
        // Precaching just loads a new ad the same way getNewAd does.
        return getNewAd();
    }

    @Override
    public boolean supports(String action) {
        return true;
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // The casts assume Strings, with channels as an Object array; any other type throws
        // ClassCastException rather than IllegalArgumentException.
        mPubId = (String) paramsFromServer.get("pubID");

        checkNotNull(mPubId, "pubID can not be null");

        mCompanyName = (String) paramsFromServer.get("companyName");
        mAppName = (String) paramsFromServer.get("appName");
        mKeywords = (String) paramsFromServer.get("keywords");

        Object[] channels = (Object[]) paramsFromServer.get("channels");

        // we'll support only single channel for now
        if (channels != null && channels.length > 0) {
            // Only the first channel is used, and only if it is a String; otherwise mChannel keeps
            // its previous value.
            if (channels[0] instanceof String) {
                mChannel = (String) channels[0];
            }
        }

        mAdType = (String) paramsFromServer.get("adType");

        String debugMode = (String) paramsFromServer.get("debugMode");

        // debugMode turns test ads on only when it equals YES, ignoring case; if it is absent,
        // mIsDebugMode keeps its last value, which starts as false.
        if (debugMode != null) {
            mIsDebugMode = debugMode.equalsIgnoreCase(YES);
        }

        mAdSize = (String) paramsFromServer.get("adSize");
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }
}
