/*
 * Creates AdsenseAdaptor instances, passing the base class the fully qualified GoogleAdView class
 * name and a log tag.
 */
package com.rentavik.lib.component.networkcomponent.adsense;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class AdsenseAdaptorFactory extends AbstractAdaptorFactory {
    public AdsenseAdaptorFactory() {
        super("com.google.ads.GoogleAdView", "AdsenseAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new AdsenseAdaptor(context, viewId);
    }
}
