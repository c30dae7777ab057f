/*
 * Stand-in for the Rentavik SDK's AbstractLifecycleAdaptor: routes a network's fail and success
 * callbacks, with their extra data, to invokeFailImpl and invokeSuccessImpl.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.util.Logger;

public abstract class AbstractLifecycleAdaptor<T> {

    private static final Logger LOG = Logger.getInstance();

    private final String mTag;

    protected AbstractLifecycleAdaptor(String tag) {
        mTag = tag;
    }

    protected void fail(T params, Object... extraParams) {
        if (LOG.isLoggable()) {
            LOG.logDebug(mTag, "fail");
        }
        invokeFailImpl(params, extraParams);
    }

    protected void success(T params, Object... extraParams) {
        if (LOG.isLoggable()) {
            LOG.logDebug(mTag, "success");
        }
        invokeSuccessImpl(params, extraParams);
    }

    protected abstract void invokeFailImpl(T params, Object... extraParams);

    protected abstract void invokeSuccessImpl(T params, Object... extraParams);
}
