/* Stand-in for the Rentavik SDK's AbstractAdaptorFactory: base of the adaptor factories. */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;

public abstract class AbstractAdaptorFactory {

    /**
     * The network's SDK class name and the log tag are not needed by this stand-in.
     */
    protected AbstractAdaptorFactory(String networkClassName, String tag) {
    }

    protected abstract IRentavikAdaptor createInstance(Context context, String viewId);
}
