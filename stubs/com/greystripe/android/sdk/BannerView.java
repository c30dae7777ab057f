// Stand-in for the Greystripe SDK: an empty banner view that never gets an ad.
package com.greystripe.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
