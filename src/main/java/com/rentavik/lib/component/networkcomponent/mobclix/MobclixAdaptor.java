/*
 * Drives Mobclix ads for one view id, either as an in-layout banner or as a full-screen
 * interstitial. The mode, the application id and the banner size all come from the server
 * parameters that checkParameters stores. For banners, getNewAd builds a fresh view and wires it
 * through a MobclixLifecycleAdaptor to the static MobclixBannerViewListener, then writes the
 * application id into the Mobclix singleton and requests an ad. Interstitials are wired the same
 * way through MobclixInterstitialLifecycleAdaptor. The nested listeners report to
 * getAdaptorListener(), passing true as the second argument for interstitials and false for
 * banners.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

final class MobclixAdaptor extends AbstractAdaptor {
    private static final String DEFAULT_BIG_WIDTH = "300";
    private static final String DEFAULT_BIG_HEIGHT = "250";
private static final String NETWORK_NAME = "mobclix";
	/**
	 * Last rectangle and last standard banner created. getImplementationAd picks between them by
	 * mIsBigBanner, so each keeps its old view after the other kind is built.
	 */
	private MobclixAdView mRectangleView;
	private MobclixAdView mBannerView;
	private boolean mIsBigBanner;
	private boolean mIsInterstitial;
	private MobclixFullScreenAdView mInterstitialView;
	MobclixAdView mBanner;
	private MobclixLifecycleAdaptor mBannerAdaptor;

	private MobclixInterstitialLifecycleAdaptor mInterstitialsAdaptor;

	/**
	 * Set from the MCApplicationId server parameter and copied into the Mobclix singleton by
	 * setNewId before each banner request.
	 */
	String mMcApplicationId;

	MobclixAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " MobclixAdaptor";
	}

	/**
	 * Uses the rectangle class when checkParameters matched the 300 by 250 size, and the standard
	 * banner class otherwise, recording the view in the matching field. init then gives every new
	 * view the same refresh and rotation settings before its first request.
	 */
	private MobclixAdView createComponent() {
		final boolean loggable = LOG.isLoggable();
		final MobclixAdView inst;
		if (mIsBigBanner) {
			inst = new MobclixIABRectangleMAdView(getContext());
			mRectangleView = inst;
			if (loggable) {
				LOG.logInfo(mTag,
						"Rectangular Mobclix implementation instantiated.");
			}
		} else {
			inst = new MobclixMMABannerXLAdView(getContext());
			mBannerView = inst;
			if (loggable) {
				LOG.logInfo(mTag, "Banner Mobclix implementation instantiated.");
			}
		}
		init(inst);

		return inst;
	}

	@Override
	public View getNewAd() {
		// In interstitial mode the ad is shown directly instead of a view being handed to the
		// caller, so that path returns null.
		if (!mIsInterstitial) {
			mBanner = createComponent();
			// Detaches the previous banner adaptor, if any, before a fresh one is attached. All
			// MobclixLifecycleAdaptor instances compare equal.
			unsubscribeBannerListener(mBanner);
			mBannerAdaptor = new MobclixLifecycleAdaptor(
					new MobclixBannerViewListener(this), getViewId());
			mBanner.addMobclixAdViewListener(mBannerAdaptor);
			// The application id is written before getAd so the request uses the id from the
			// latest server parameters.
			setNewId();
			mBanner.getAd();
			return mBanner;
		} else {
			showInterstitial();
		}

		return null;
	}

	public View precacheAd() {
		return getNewAd();
	}

	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public void precacheInterstitialAd() {
		// Builds a new full-screen view and only requests it; showPrecachedInterstitialAd displays
		// it later.
		createInterstitial();
		mInterstitialView.requestAd();
	}

	@Override
	public boolean supports(String action) {
		return true;
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mIsInterstitial ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
				: IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	public void showPrecachedInterstitialAd() {
		// Does nothing if no interstitial was ever created. Otherwise it displays the ad and
		// reports a load at once.
		if (mInterstitialView != null) {
			mInterstitialView.displayRequestedAd();
			getAdaptorListener().didLoad(NETWORK_NAME, true);
		}
	}

	MobclixAdView getImplementationAd() {
		return mIsBigBanner ? mRectangleView : mBannerView;
	}

	private void showInterstitial() {
		createInterstitial();
		mInterstitialView.requestAndDisplayAd();
	}

	private void createInterstitial() {
		// The cast throws ClassCastException unless the adaptor was built with an Activity
		// context.
		mInterstitialView = new MobclixFullScreenAdView((Activity) getContext());
		unsubscribeInterstitialsListener(mInterstitialView);
		mInterstitialsAdaptor = new MobclixInterstitialLifecycleAdaptor(
				new MobclixInterstitialListener(this), getViewId());
		mInterstitialView.addMobclixAdViewListener(mInterstitialsAdaptor);
	}

	private void unsubscribeBannerListener(MobclixAdView instance) {
		if (mBannerAdaptor != null) {
			instance.removeMobclixAdViewListener(mBannerAdaptor);
		}
	}

	private void unsubscribeInterstitialsListener(
			MobclixFullScreenAdView instance) {
		if (mInterstitialsAdaptor != null) {
			instance.removeMobclixAdViewListener(mInterstitialsAdaptor);
		}
	}

	@SuppressWarnings("boxing")
	private void setNewId() {
		// Set the mobclix new appID
		try {

			// Reflection overwrites the private applicationId field on the singleton. Any failure,
			// such as a missing field, is caught and only logged when logging is on, and the ad
			// request still goes ahead.
			Mobclix mobclix = Mobclix.getInstance();
			Field applicationIdField = mobclix.getClass().getDeclaredField(
					"applicationId");
			applicationIdField.setAccessible(true);
			applicationIdField.set(mobclix, mMcApplicationId);

		} catch (Exception exception) {
			if (LOG.isLoggable()) {
				LOG.logError(mTag,
						"Fatal Error! Mobclix Advertise could not be updated!");
				LOG.logError(mTag, exception.getMessage());
			}
		}
	}

	private void init(MobclixAdView instance) {
		instance.setRefreshTime(-1);
		instance.setShouldRotate(false);
	}

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		mMcApplicationId = (String) paramsFromServer.get("MCApplicationId");
	    checkNotNull(mMcApplicationId, "MCApplicationId can not be null");
		// parseBoolean yields false for a missing value or any text other than true (case
		// ignored), so banner mode is the default.
		mIsInterstitial = Boolean.parseBoolean((String) paramsFromServer
				.get("isInterstitial"));
		if (LOG.isLoggable()) {
			LOG.logInfo(mTag, "mMcApplicationId for Mobclix: "
					+ mMcApplicationId);
		}
		
		if (!mIsInterstitial) {
		    Object height = paramsFromServer.get("adHeight");
		    Object width = paramsFromServer.get("adWidth");
		    checkNotNull(height, "adHeight can not be null");
		    checkNotNull(width, "adWidth can not be null");
			// Both values must equal the strings exactly. adHeight "250" with adWidth "300" picks
			// the rectangle, while "50" and "320", or the numbers sent as Integer objects, pick
			// the standard banner.
			mIsBigBanner = height.equals(DEFAULT_BIG_HEIGHT) && width.equals(DEFAULT_BIG_WIDTH);
		}
	}

	private static class MobclixInterstitialListener implements
			MobclixFullScreenAdViewListener {

		/**
		 * Held weakly so the SDK's reference to this listener does not keep the adaptor reachable;
		 * once it is collected, every callback is ignored.
		 */
		private final WeakReference<MobclixAdaptor> mMobclixComponent;

		private MobclixInterstitialListener(
				final MobclixAdaptor mobclixComponent) {
			mMobclixComponent = new WeakReference<MobclixAdaptor>(
					mobclixComponent);
		}

		@Override
		public String keywords() {
			return null;
		}

		@Override
		public void onDismissAd(MobclixFullScreenAdView adView) {
		}

		@Override
		public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				LOG.logInfo(comp.mTag,
						"Failed to recieve Mobclix interstitial... Restarting...");
				comp.getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
			}
		}

		@Override
		public void onFinishLoad(MobclixFullScreenAdView adView) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				LOG.logInfo(comp.mTag, "Mobclix onFinishLoad()");
				comp.getAdaptorListener().didLoad(NETWORK_NAME, true);
			}
		}

		@Override
		public void onPresentAd(MobclixFullScreenAdView adView) {
			// Presenting is reported as another didLoad, so a load followed by a present notifies
			// the listener twice.
			onFinishLoad(adView);
		}

		@Override
		public String query() {
			return null;
		}

	}

	private static class MobclixBannerViewListener implements
			MobclixAdViewListener {

		private final WeakReference<MobclixAdaptor> mMobclixComponent;

		private MobclixBannerViewListener(final MobclixAdaptor mobclixComponent) {
			mMobclixComponent = new WeakReference<MobclixAdaptor>(
					mobclixComponent);
		}

		@Override
		public boolean onOpenAllocationLoad(MobclixAdView adView, int errorCode) {
			return false;
		}

		@Override
		public void onFailedLoad(MobclixAdView adView, int errorCode) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				LOG.logInfo(comp.mTag, "Failed to recieve Mobclix... Restarting...");
				comp.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
			}
		}

		@Override
		public void onSuccessfulLoad(MobclixAdView adView) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				// Acts on the banner that loaded, not on a newer one still loading.
				adView.cancelAd();
				comp.getAdaptorListener().didLoad(NETWORK_NAME, false);
			}
		}

		@Override
		public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				LOG.logInfo(comp.mTag, "onCustomAdTouchThrough Mobclix... "
						+ string);
			}
		}

		@Override
		public void onAdClick(MobclixAdView adView) {
			final MobclixAdaptor comp = mMobclixComponent.get();
			if (comp != null) {
				comp.getAdaptorListener().adWasClicked(NETWORK_NAME, false);
			}
		}

		@Override
		public String keywords() {
			return null;
		}

		@Override
		public String query() {
			return null;
		}
	}
}
