// Stand-in for the JumpTap SDK: an empty banner view that never gets an ad.
package com.jumptap.adtag;

import android.content.Context;
import android.widget.FrameLayout;

public class JtAdView extends FrameLayout {
    private final JtAdWidgetSettings settings;
    private JtAdViewListener listener;

    public JtAdView(Context context, JtAdWidgetSettings settings) {
        super(context);
        this.settings = settings;
    }

    // Only kept; no ad, and so no callback, ever comes.
    public void setAdViewListener(JtAdViewListener listener) {
        this.listener = listener;
    }
}
