// Stand-in for the Smaato SDK: an empty banner view; fetching does nothing and no ad comes.
package com.smaato.SOMA;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout whose setters only store values; fetchDrawableOnThread does nothing, so the
 * stored listener is never called.
 */
public class SOMABanner extends FrameLayout {
    public interface AdListener {
        void onFailedToReceiveAd(SOMABanner banner);

        void onReceiveAd(SOMABanner banner);
    }

    private static String pubId;
    private static String adId;

    private boolean autoRefresh;
    private int fontColor;
    private boolean animationOn;
    private boolean hideWhenError;
    private AdListener listener;

    public SOMABanner(Context context) {
        super(context);
    }

    public static void setPubID(String id) {
        pubId = id;
    }

    public static void setAdID(String id) {
        adId = id;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    public void setAnimationOn(boolean animationOn) {
        this.animationOn = animationOn;
    }

    public void setHideWhenError(boolean hideWhenError) {
        this.hideWhenError = hideWhenError;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void fetchDrawableOnThread() {
    }
}
