/*
 * Routes Mobclix banner load outcomes through AbstractLifecycleAdaptor to a wrapped listener.
 * Clicks, touch-throughs, open allocations, keywords and query go straight to that listener.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

final class MobclixLifecycleAdaptor extends
        AbstractLifecycleAdaptor<MobclixAdView> implements
        MobclixAdViewListener {
    private final MobclixAdViewListener listener;
    
    MobclixLifecycleAdaptor(final MobclixAdViewListener listener, final String logTag) {
        super(logTag + " MobclixLifecycleAdaptor");
        this.listener = listener;
    }

    @Override
    protected void invokeFailImpl(final MobclixAdView params,
            final Object... extraParams) {
        // The wrapped listener always receives -1 here; the boxed code that onFailedLoad passes to
        // fail is not read.
        listener.onFailedLoad(params, -1);
    }

    @Override
    protected void invokeSuccessImpl(final MobclixAdView params,
            final Object... extraParams) {
        // Extra parameters are ignored on success.
        listener.onSuccessfulLoad(params);
    }

    @Override
    public String keywords() {
        return listener.keywords();
    }

    @Override
    public void onAdClick(final MobclixAdView view) {
        listener.onAdClick(view);
    }

    @Override
    public void onCustomAdTouchThrough(final MobclixAdView view, final String param) {
        listener.onCustomAdTouchThrough(view, param);
    }

    @Override
    public void onFailedLoad(final MobclixAdView view, final int errorCode) {
        fail(view, Integer.valueOf(errorCode));
    }

    @Override
    public boolean onOpenAllocationLoad(final MobclixAdView view, final int openAllocationCode) {
        return listener.onOpenAllocationLoad(view, openAllocationCode);
    }

    @Override
    public void onSuccessfulLoad(final MobclixAdView view) {
        success(view);
    }

    @Override
    public String query() {
        return listener.query();
    }
    
    /**
     * Every instance hashes to 1 and equals any other MobclixLifecycleAdaptor, so hash sets, maps
     * and equality lookups treat them all as one listener whatever each wraps.
     */
    @Override
    public int hashCode() {
        return 1;
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof MobclixLifecycleAdaptor;
    }
}
