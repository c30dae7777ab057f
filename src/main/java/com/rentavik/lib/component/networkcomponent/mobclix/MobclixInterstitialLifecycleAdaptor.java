/*
 * Routes Mobclix full-screen callbacks through AbstractLifecycleAdaptor and on to a wrapped
 * listener. ParamsHolder carries, through the base class's extra parameters, the error code and
 * whether a success came from loading or from presenting.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

final class MobclixInterstitialLifecycleAdaptor extends
		AbstractLifecycleAdaptor<MobclixFullScreenAdView> implements
		MobclixFullScreenAdViewListener {

	private final MobclixFullScreenAdViewListener listener;

	MobclixInterstitialLifecycleAdaptor(
			final MobclixFullScreenAdViewListener listener, final String logTag) {
		super(logTag + " MobclixInterstitialLifecycleAdaptor");
		this.listener = listener;
	}

	@Override
	public String keywords() {
		return listener.keywords();
	}

	@Override
	public void onDismissAd(final MobclixFullScreenAdView adView) {
		listener.onDismissAd(adView);
	}

	@Override
	public void onFailedLoad(final MobclixFullScreenAdView adView,
			final int errorCode) {
		// Only this path replaces the -1 default error code.
		final ParamsHolder params = new ParamsHolder();
		params.errorCode = errorCode;
		fail(adView, params);
	}

	@Override
	public void onFinishLoad(final MobclixFullScreenAdView adView) {
		final ParamsHolder params = new ParamsHolder();
		params.isOnLoad = true;
		success(adView, params);
	}

	@Override
	public void onPresentAd(final MobclixFullScreenAdView adView) {
		success(adView, new ParamsHolder());
	}

	@Override
	public String query() {
		return listener.query();
	}

	@Override
	protected void invokeFailImpl(final MobclixFullScreenAdView params,
			final Object... extraParams) {
		// Null extras fall back to -1 as the error code.
		if (extraParams != null) {
			final ParamsHolder paramsObj = (ParamsHolder) extraParams[0];
			listener.onFailedLoad(params, paramsObj.errorCode);
		} else {
			listener.onFailedLoad(params, -1);
		}
	}

	@Override
	protected void invokeSuccessImpl(final MobclixFullScreenAdView params,
			final Object... extraParams) {
		// Both success callbacks here pass a ParamsHolder first. onFinishLoad sets isOnLoad to
		// true and is routed to listener.onFinishLoad, while onPresentAd leaves it false and is
		// routed to listener.onPresentAd.
		final ParamsHolder paramsObj = (ParamsHolder) extraParams[0];

		if (paramsObj.isOnLoad) {
			listener.onFinishLoad(params);
		} else {
			listener.onPresentAd(params);
		}
	}

	/**
	 * Defaults are -1 and false, so a holder created without changes means a present with no error
	 * code.
	 */
	private static class ParamsHolder {
		private int errorCode = -1;
		private boolean isOnLoad;
	}
}
