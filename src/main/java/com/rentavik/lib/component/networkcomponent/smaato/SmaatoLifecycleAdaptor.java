package com.rentavik.lib.component.networkcomponent.smaato;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.smaato.SOMA.SOMABanner;

/**
 * <p>
 * The SmaatoLifecycleAdaptor class routes SOMABanner callbacks through the
 * lifecycle fail / success handling before passing them on to the provided
 * listener.
 * </p>
 * 
 */
final class SmaatoLifecycleAdaptor extends
        AbstractLifecycleAdaptor<SOMABanner> implements SOMABanner.AdListener {
    /**
     * The provided listener.
     */
    private final SOMABanner.AdListener listener;

    /**
     * CTOR sets up data fields.
     * 
     * @param listener
     *            The listener provided to pick up messages from the banner.
     * @param viewId
     *            Prefix for the log tag.
     */
    SmaatoLifecycleAdaptor(final SOMABanner.AdListener listener, final String viewId) {
        // The log tag is the view id followed by the class name.
        super(viewId + " SmaatoLifecycleAdaptor");
        this.listener = listener;
    }

    @Override
    public void onFailedToReceiveAd(SOMABanner aContainer) {
        // Both callbacks go through the base class fail and success; the wrapped listener is
        // reached only from the Impl methods below.
        fail(aContainer);
    }

    @Override
    public void onReceiveAd(SOMABanner aContainer) {
        success(aContainer);
    }
    @Override
    protected void invokeFailImpl(SOMABanner object, Object... data) {
        // Any extra data passed along is ignored; only the banner is forwarded.
        listener.onFailedToReceiveAd(object);
    }

    @Override
    protected void invokeSuccessImpl(SOMABanner object, Object... data) {
        listener.onReceiveAd(object);
    }
}
