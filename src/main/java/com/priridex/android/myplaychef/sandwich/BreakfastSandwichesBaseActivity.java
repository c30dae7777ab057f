/*
 * Child screen that plays one animation step for the breakfast sandwich. The int extra under
 * ACTION picks the layout in onCreate and the animator in onStart, and onAnimatorDone replies
 * RESULT_OK and finishes. The caller matches the reply by request code, so no data is sent back.
 * Its ad slot repeats the Rentavik and JumpTap rotation of the sandwich screen, with its own view
 * ids, private flags and mHandler Runnables, and it hides views with INVISIBLE rather than GONE.
 */
package com.priridex.android.myplaychef.sandwich;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.CrackAnimator;
import com.priridex.android.myplaychef.animators.EggFryingAnimator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Runs one animation step chosen by the ACTION extra. When the animation finishes, it returns
 * RESULT_OK with no data. It uses the same Rentavik and JumpTap ad rotation as the sandwich screen.
 */
public class BreakfastSandwichesBaseActivity extends MakeThingBaseActivity
						implements
							 IRentavikAdListener,
							 JtAdViewListener
{
	/**
	 * Extra key read with a default of -1; the values handled are R.id.egg, R.id.frying_action and
	 * R.id.butter_action.
	 */
	public static final String ACTION = "ingredient";

	private static final boolean DEBUG = false;
	
	// define the main handler
	private final Handler mHandler = new Handler();
	// define the function that is in the handler
	private final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	private final Runnable mShow3rdParty = new Runnable() {
		public void run() {
			show3rdPartyAdsInUi();
		}
	};

	private final Runnable mShowRentavikAd = new Runnable() {
		public void run() {
			showRentavikAdsInUi();
		}
	};

    private RentavikView adView;
    private LinearLayout adLinearLayout;
	private JtAdView jtAdView;

	/**
	 * Both flags are private here and are only read or written while holding this activity's lock.
	 */
	private boolean showing3rdPartyAd;
	private boolean try3rdParty;

	/**
	 * ACTION value saved in onCreate. When the extra is absent it is -1, which gives the
	 * sandwiches layout and no animator.
	 */
	private int action_id;
	
	/**
	 * INVISIBLE keeps adLinearLayout's space in the layout while Rentavik shows.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.VISIBLE);
	}
	
	private void show3rdPartyAdsInUi() {
		adView.setPaused(true);
		adView.setVisibility(View.INVISIBLE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Empties the container and re-adds jtAdView only while showing3rdPartyAd is set, so running
	 * it after the flag is cleared removes the JumpTap view.
	 */
	private void updateResultsInUi() {
		adLinearLayout.removeAllViews();
		
		synchronized (this) {
			if (showing3rdPartyAd) {
				adLinearLayout.addView(jtAdView);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the layout passed to it depends on the action. For
		// example, frying_action gives pancake_frying, while R.id.egg matches no case and keeps
		// R.layout.sandwiches.
		action_id = getIntent().getIntExtra(BreakfastSandwichesBaseActivity.ACTION, -1);
		int layout = R.layout.sandwiches;
		switch(action_id) {
		case R.id.butter_action:
			layout = R.layout.pancake_melting;
			break;
		case R.id.frying_action:
			layout = R.layout.pancake_frying; 
			break;
		}
		super.onCreate(savedInstanceState, layout, R.layout.pancakes_top_bar);
		
		adView = (RentavikView) findViewById(R.id.adZone_100102);
		adView.setVisibility(View.VISIBLE);
		adView.setPaused(true);
		adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
		adView.setRentavikViewId("23");
		adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
		adView.setZoneId("YOUR_RENTAVIK_ZONE_ID");
		adView.setRentavikAdListener(this);
		
        TapjoyConnect.getTapjoyConnectInstance(this);

		// This activity's own container, AdLinearLayout, which the JumpTap view fills during a
		// fallback.
		adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
	}
	
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
		
		// Runs on every onStart, so returning from the stopped state builds and starts a fresh
		// animator. Any other action, butter_action included, returns without an animator, so this
		// class never reaches its own setResult and finish.
		switch(action_id) {
		case R.id.frying_action:
			animator = new EggFryingAnimator(this, Sounds.FRYING, R.drawable.egg_pan, R.drawable.egg_frying);
			break;
		case R.id.egg:
			animator = new CrackAnimator(this, Sounds.EGG_CRACK, Sounds.EGG_CRACK_DROP, R.drawable.egg);
			break;
		default:
			return;
		}
		// set_on_done(this) routes completion to onAnimatorDone below, and the animator carries
		// the ACTION value as its action id.
		animator.set_action_id(action_id).set_on_done(this);
		animator.animate();
	}

	@Override
	public void onAnimatorDone(int action_id) {
		// super runs first, then RESULT_OK is set without an Intent; the caller's onActivityResult
		// picks the next step from its request code.
		super.onAnimatorDone(action_id);
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		FlurryAgent.onPageView();
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				BreakfastSandwichesBaseActivity.this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000);
		
		// Each resume clears both ad flags, drops any JumpTap view and requests a fresh Rentavik ad
		// while paused.
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
		}
		// Called directly rather than posted; with the flag just cleared, it only empties
		// adLinearLayout.
		updateResultsInUi();
		adView.setPaused(true);
		adView.sendRequestForAd();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		adView.setPaused(true);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	// A refreshAdPeriod of 0 drops the 3rd party ad
	private void initializeJumpTapAd(int refreshAdPeriod) {
		synchronized (this) {
			// Called with 0 from didLoad and with Constants.AD_REFRESH_RATE from
			// failedToDisplayAds. Callers hold the lock, and monitors are reentrant.
			if (refreshAdPeriod == 0) {
				showing3rdPartyAd = false;
				mHandler.post(mUpdateResults);
			} else {
				showing3rdPartyAd = true;
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(refreshAdPeriod);

				// A getPackageInfo NameNotFoundException or any other exception falls back to
				// unpausing Rentavik and requesting a new ad.
				try {
					PackageManager manager = this.getApplicationContext().getPackageManager();
					PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(info.versionName);
					jtAdView = new JtAdView(this, jtSettings);

					mHandler.post(mUpdateResults);
					jtAdView.setAdViewListener(this);
				} catch (Exception e) {
					adView.setPaused(false);
					adView.sendRequestForAd();
				}
			}
		}
	}

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	//
	// JumpTap handlers - implementation of JtAdViewListener interface
	//
	// ---------------------------------------------------------------------------
	public void onAdError(JtAdView jtAdView, int id, int errorCode) {
		// Errors are handled exactly like an empty JumpTap response.
		onNoAdFound(jtAdView, id);
	}

	// ---------------------------------------------------------------------------
	public void onFocusChange(JtAdView jtAdView, int id, boolean isAdWidgetInFocus) {
	}

	// ---------------------------------------------------------------------------
	public void onInterstitialDismissed(JtAdView jtAdView, int id) {
	}

	// ---------------------------------------------------------------------------
	public void onNewAd(JtAdView jtAdView, int id, String adType) {
		// A JumpTap ad arrived: the flag is set again and the switch to the fallback container is
		// posted.
		synchronized (this) {
			showing3rdPartyAd = true;
			mHandler.post(mShow3rdParty);
		}
	}

	// ---------------------------------------------------------------------------
	public void onNoAdFound(JtAdView jtAdView, int id) {
		// Clears both flags and removes the JumpTap view. Here the Rentavik view becomes visible
		// again only when didLoad posts mShowRentavikAd.
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
			mHandler.post(mUpdateResults);
			adView.setPaused(false);
			adView.sendRequestForAd();
		}
	}

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	//
	// Rentavik handlers - implementation of IRentavikAdListener interface
	//
	// ---------------------------------------------------------------------------
	public void adNetworkDismissFullScreen(String adNetworkName) {
	}

	// ---------------------------------------------------------------------------
	public void adNetworkPresentFullScreen(String adNetworkName) {
	}

	// ---------------------------------------------------------------------------
	public void adNetworkWasClicked(String adNetworkName) {
	}

	// ---------------------------------------------------------------------------
	public void attemptingToLoad(String adNetworkName) {
	}

	// ---------------------------------------------------------------------------
	public void didLoad(String adNetworkName, boolean adFilled) {
		// A Rentavik load drops a leftover JumpTap view, and Rentavik is shown only when no fallback
		// is in progress.
		synchronized (this) {
			// This case arises, for example, when onNoAdFound has cleared both flags and a later
			// onNewAd sets showing3rdPartyAd again. A successful Rentavik load then removes the
			// JumpTap view.
			if (showing3rdPartyAd && !try3rdParty) {
				initializeJumpTapAd(0);
			}

			if (!try3rdParty) {
				mHandler.post(mShowRentavikAd);
			}
		}
	}

	// ---------------------------------------------------------------------------
	public void didPrecacheAd(String adNetworkName) {
	}

	// ---------------------------------------------------------------------------
	public void failedToDisplayAds() {
		synchronized (this) {
			if (!try3rdParty) {
				// Here the JumpTap view is built and its mUpdateResults is posted before
				// mShow3rdParty, and try3rdParty is set only after both.
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);
				mHandler.post(mShow3rdParty);
				try3rdParty = true;
			}
		}		
	}

	// ---------------------------------------------------------------------------
	public void failedToLoad(String adNetworkName) {
		// A Rentavik load failure takes the same fallback path as a display failure.
		failedToDisplayAds();
	}

	// ---------------------------------------------------------------------------
	public void finishRequestToServer() {
	}

	// ---------------------------------------------------------------------------
	public void requestThrottled(int secsUntilRequestCanBeSent) {
	}

	// ---------------------------------------------------------------------------
	public void startRequestToServer() {
	}
}
