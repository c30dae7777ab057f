/*
 * Bridges the banner SDK's BannerListener callbacks into AbstractLifecycleAdaptor and back out to
 * a wrapped BannerListener. Received and failed ads go to the base class's success and fail with
 * their view. The two overridden hooks pass that same view on to the wrapped listener and ignore
 * any extra parameters.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

final class GrayStripeLifecycleAdaptor extends AbstractLifecycleAdaptor<BannerView>
	implements BannerListener {

	private final BannerListener listener;

	GrayStripeLifecycleAdaptor(final BannerListener listener,
		final String logTag) {
		super(logTag + " GrayStripeLifecycleAdaptor");
		this.listener = listener;
	}

	@Override
	public void onFailedToReceiveAd(final BannerView view) {
		fail(view);
	}

	@Override
	public void onReceivedAd(final BannerView view) {
		success(view);
	}

	@Override
	protected void invokeFailImpl(final BannerView params,
		final Object... extraParams) {
		listener.onFailedToReceiveAd(params);
	}

	@Override
	protected void invokeSuccessImpl(final BannerView params,
		final Object... extraParams) {
		listener.onReceivedAd(params);
	}
}
