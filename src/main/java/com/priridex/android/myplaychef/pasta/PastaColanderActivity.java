/*
 * Shows the drained pasta: onCreate reads pasta_id from the intent, and onResume starts a
 * ColanderAnimator and maps the final_ drawable to its colander_ image. onAnimatorDone posts
 * next(), which passes the same id to the toppings screen and finishes. Each onResume also resets
 * the ad flags and asks Rentavik for an ad. The Rentavik and JumpTap callbacks change those flags
 * under synchronized(this) and post view changes through mHandler.
 */
package com.priridex.android.myplaychef.pasta;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.animators.ColanderAnimator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Colander screen. It shows the pasta chosen on the boiling screen while ColanderAnimator runs,
 * then passes the same id on to the toppings screen. It uses the same Rentavik-then-JumpTap ad
 * fallback as the boiling screen.
 */
public class PastaColanderActivity extends PastaBaseActivity implements IRentavikAdListener, JtAdViewListener {
	private static final boolean DEBUG=false;

	/**
	 * Rentavik banner: set up in onCreate, paused in onPause, destroyed in onDestroy.
	 */
	RentavikView adView;

	/**
	 * Stays pot_bottom when the intent has no pasta_id; setup_pasta then falls to its default and
	 * shows the alphabet colander image.
	 */
	int choosen_pasta = R.drawable.pot_bottom;
	/**
	 * Created in onResume, and stopped and nulled in onStop.
	 */
	ColanderAnimator colander_animator;
	ImageView pasta_placeholder;

	/**
	 * Unpauses Rentavik and hides the JumpTap container; run only through mShowRentavikAd from
	 * didLoad.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.VISIBLE);
	}

	private void show3rdPartyAdsInUi() {
		adView.setPaused(true);
		adView  .setVisibility(View.INVISIBLE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Posts to the thread that built the activity, so ad callbacks hand their view changes to it
	 * through the runnables below.
	 */
	final Handler mHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	final Runnable mShow3rdParty = new Runnable() {
		public void run() {
			show3rdPartyAdsInUi();
		}
	};

	final Runnable mShowRentavikAd = new Runnable() {
		public void run() {
			showRentavikAdsInUi();
		}
	};

	/**
	 * Empties the container and re-adds jtAdView only while showing3rdPartyAd is set, so posting
	 * it after the flag drops closes JumpTap.
	 */
	private void updateResultsInUi() {     	
		adLinearLayout.removeAllViews();

		synchronized (this) {
			if(showing3rdPartyAd){
				adLinearLayout.addView(jtAdView);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pasta_colander);
		// All five top bar items are hidden on this screen.
		hide_top_menu_item(0);
		hide_top_menu_item(1);
		hide_top_menu_item(2);
		hide_top_menu_item(3);
		hide_top_menu_item(4);

		adView = (RentavikView) findViewById(R.id.adZone_100124);
		// Paused from the start; onResume requests an ad while still paused, and
		// showRentavikAdsInUi unpauses it once didLoad reports.
		adView.setPaused(true);
		adView.setVisibility(View.VISIBLE);
		adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
		adView.setZoneId("YOUR_RENTAVIK_ZONE_ID");
		adView.setRentavikViewId("25");
		adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
		adView.setRentavikAdListener(this);

		TapjoyConnect.getTapjoyConnectInstance(this);
		adLinearLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);
		adLinearLayout.setVisibility(View.VISIBLE);
		pasta_placeholder = (ImageView)findViewById(R.id.pasta_placeholder);

		// Keeps the pot_bottom default if no pasta_id extra was sent.
		choosen_pasta = getIntent().getIntExtra("pasta_id", choosen_pasta);
	}	

	/**
	 * Forwards the pasta id to the toppings screen and finishes, so this screen leaves the back
	 * stack.
	 */
	void next() {
		startActivity(new Intent(this, PastaToppingsActivity.class).putExtra("pasta_id", choosen_pasta));
		finish();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
		// Clears the image and stops the animator that onResume created.
		pasta_placeholder.setVisibility(View.GONE);
		pasta_placeholder.setImageDrawable(null);
		colander_animator.stop();
		colander_animator = null;
	}

	@Override
	public void onAnimatorDone(int action_id) {
		super.onAnimatorDone(action_id);
		// next() is posted rather than called, so it runs as a later message on that handler.
		getHandler().post(new Runnable() {
			public void run() {            		
				next();
			}
		});
	}

	/**
	 * Maps a final_ drawable to its colander_ image; for example, final_rotini shows
	 * colander_rotini, and an unknown id keeps colander_alphabets.
	 */
	private void setup_pasta() {
		int colander_pasta_id = R.drawable.colander_alphabets ;
		switch (choosen_pasta) {
		case R.drawable.final_alphabets:
			colander_pasta_id = R.drawable.colander_alphabets ;
			break;
		case R.drawable.final_farfelle:
			colander_pasta_id = R.drawable.colander_farfelle;
			break;
		case R.drawable.final_macaroni:
			colander_pasta_id = R.drawable.colander_macaroni;
			break;
		case R.drawable.final_rotini:
			colander_pasta_id = R.drawable.colander_rotini;
			break;
		case R.drawable.final_spaghetti:
			colander_pasta_id = R.drawable.colander_spaghetti;
			break;
		case R.drawable.final_rotelle:
			colander_pasta_id = R.drawable.colander_rotelle ;
			break;
		default:
			break;
		}
		pasta_placeholder.setImageResource(colander_pasta_id);
		pasta_placeholder.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		FlurryAgent.onPageView();

		// Each resume builds a fresh animator and passes this activity to set_on_done before
		// starting it.
		colander_animator = new ColanderAnimator(this);
		colander_animator.set_on_done(this);
		colander_animator.animate();
		setup_pasta();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000); 
		// Resets the ad state so a Rentavik failure can try JumpTap again on this visit.
		synchronized (this) {
			showing3rdPartyAd=false;
			try3rdParty=false;
		}
		updateResultsInUi();//close jumptap
		adView.setPaused(true);
		adView.sendRequestForAd();
		super.onResume();
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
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

	/**
	 * Written by initializeJumpTapAd, onNewAd, onNoAdFound and onResume; read by updateResultsInUi
	 * and didLoad to decide whether JumpTap is showing.
	 */
	protected boolean showing3rdPartyAd =false;
	JtAdView jtAdView;
	/**
	 * True for one JumpTap attempt from failedToDisplayAds until onResume or onNoAdFound clears
	 * it; while it is set, didLoad keeps Rentavik hidden.
	 */
	protected boolean try3rdParty;
	LinearLayout adLinearLayout;

	/**
	 * Same contract as the boiling screen: refresh 0 closes JumpTap, any other value builds a new
	 * view, and an exception falls back to Rentavik.
	 */
	private void initializeJumpTapAd(int refresh) {
		synchronized (this) {
			if (refresh == 0) {
				showing3rdPartyAd = false;
				mHandler.post(mUpdateResults);
			} else {
				// The flag is set before the view is built; the posted update adds whatever
				// jtAdView holds when it runs.
				showing3rdPartyAd = true;
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory
						.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(refresh);
				try {
					PackageManager pm = getApplicationContext().getPackageManager();
					// getPackageInfo can throw NameNotFoundException, which the catch handles by
					// requesting a Rentavik ad.
					PackageInfo pi = pm.getPackageInfo( getApplicationContext().getPackageName(), 0 );

					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(pi.versionName);

					jtAdView = new JtAdView(this, jtSettings);
					mHandler.post(mUpdateResults);
					jtAdView.setAdViewListener(this);
				} catch (Exception e) {
					//show rentavik instead
					adView.setPaused(false);
					adView.sendRequestForAd();
				}
			}

		}
	}

	/**
	 * Any JumpTap error is treated as no ad found.
	 */
	public void onAdError(JtAdView view, int id, int errorCode) {
		onNoAdFound(view, id);
	}

	public void onFocusChange(JtAdView adWidget, int id, boolean focusHasChanged) {
	}
	public void onInterstitialDismissed(JtAdView adWidget, int id) {
	}
	/**
	 * Marks JumpTap as showing and posts the switch that pauses and hides Rentavik.
	 */
	public void onNewAd(JtAdView view, int id, String response) {
		synchronized (this) {
			showing3rdPartyAd = true;
			mHandler.post(mShow3rdParty);
		}
	}
	/**
	 * Clears try3rdParty so a later Rentavik failure can fall back again, then requests a Rentavik
	 * ad.
	 */
	public void onNoAdFound(JtAdView widget, int id) {
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty=false;
			mHandler.post(mUpdateResults);
			adView.setPaused(false);
			adView.sendRequestForAd();
		}
	}

	@Override
	public void adNetworkDismissFullScreen(String network) {
	}

	@Override
	public void adNetworkPresentFullScreen(String network) {
	}

	@Override
	public void adNetworkWasClicked(String network) {
	}

	@Override
	public void attemptingToLoad(String network) {
	}
	@Override
	public void didLoad(String network, boolean adFilled) {
		synchronized (this) {
			// Closes JumpTap only when Rentavik loaded outside a fallback attempt.
			if(showing3rdPartyAd && !try3rdParty){
				initializeJumpTapAd(0);                               // close jumptap, show Rentavik
			}
			// While a JumpTap attempt is on, Rentavik stays hidden even after it loads.
			if(!try3rdParty){
				mHandler.post(mShowRentavikAd);
			}
		}

	}
	@Override
	public void didPrecacheAd(String network) {
	}
	@Override
	public void failedToDisplayAds() {
		synchronized (this) {
			// Example: two failures in a row build one JtAdView, since try3rdParty is true after
			// the first.
			if(!try3rdParty){
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);//Call JumpTap if Rentavik not display
				mHandler.post(mShow3rdParty);
				try3rdParty=true;
			}
		}
	}
	@Override
	public void failedToLoad(String network) {
		// A load failure takes the same fallback path as a display failure.
		failedToDisplayAds();
	}
	@Override
	public void finishRequestToServer() {
	}
	@Override
	public void requestThrottled(int secsUntilRequestCanBeSent) {
	}
	@Override
	public void startRequestToServer() {
	}
}
