/*
 * Runs the boiling step: onAnimatorDone turns the first finished pasta pick into a final image,
 * and a delayed finisher passes that drawable id to the colander screen. choosen_pasta keeps
 * pot_bottom until a pick, and that value gates both the first-pick check and the restart in
 * onStart. onStart and onStop pair the BoilingAnimator and the finisher. Rentavik and JumpTap
 * callbacks change showing3rdPartyAd and try3rdParty under synchronized(this) and post view
 * changes through mHandler.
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
import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.BoilingAnimator;
import com.priridex.android.myplaychef.animators.SelectAnimator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Boiling screen. The first pasta picked is shown in the pot, and after DONE_DELAY the colander
 * screen opens with it. Rentavik ads come first, and JumpTap is the fallback when Rentavik fails.
 */
public class PastaBoilingActivity extends PastaBaseActivity implements IRentavikAdListener, JtAdViewListener {
	private static final boolean DEBUG=false;
	/**
	 * Milliseconds from the pasta showing in the pot to the colander screen opening.
	 */
	private static final long DONE_DELAY = 2500;

	/**
	 * Set in onStart and cleared by stop_boiling; null means no boil is running.
	 */
	BoilingAnimator boiling_animator;
	ImageView pasta_placeholder;

	/**
	 * Unpauses Rentavik and hides the JumpTap container; run only through mShowRentavikAd, which
	 * didLoad posts.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Pauses and hides Rentavik while the JumpTap container is shown; run through mShow3rdParty
	 * from onNewAd and failedToDisplayAds.
	 */
	private void show3rdPartyAdsInUi() {
		adView.setPaused(true);
		adView  .setVisibility(View.INVISIBLE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Built when the activity is constructed, so it posts to that thread; the three runnables
	 * below let ad callbacks defer view changes to it.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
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
	 * Holds pot_bottom until a pasta is picked, then the final_ drawable id sent on as the
	 * pasta_id extra.
	 */
	int choosen_pasta = R.drawable.pot_bottom;

	/**
	 * Empties the container and re-adds jtAdView only while showing3rdPartyAd is set, so posting
	 * this after the flag drops removes JumpTap.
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
		super.onCreate(savedInstanceState, R.layout.pasta_boiling);
		
		// Only the first top bar item is shown here; choose_pasta hides it once a pasta is picked.
		show_top_menu_item(0);
		hide_top_menu_item(1);
		hide_top_menu_item(2);
		hide_top_menu_item(3);
		hide_top_menu_item(4);

		// Rentavik setup
		adView = (RentavikView) findViewById(R.id.adZone_100124);
		// Starts paused; in this class it is unpaused by showRentavikAdsInUi, onNoAdFound or the
		// catch in initializeJumpTapAd.
		adView.setPaused(true);
		adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
		adView.setRentavikViewId("24");
		adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
		adView.setZoneId("YOUR_RENTAVIK_ZONE_ID");
		adView.setRentavikAdListener(this);

		TapjoyConnect.getTapjoyConnectInstance(this);
		adLinearLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);

		pasta_placeholder = (ImageView)findViewById(R.id.pasta_placeholder);

		// Each Ingredient pairs a button view id with a SelectAnimator and the pasta drawable;
		// onAnimatorDone matches the same view ids.
		super.add_menu_ingredients (R.layout.pasta_types, R.id.pasta, R.string.pasta, 
				new Ingredient[]{
				new Ingredient(R.id.alphabet,  R.string.alphabet, new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_alphabet),
				new Ingredient(R.id.farfelle,  R.string.farfelle, new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_farfelle),
				new Ingredient(R.id.macaroni,  R.string.macaroni, new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_macaroni),
				new Ingredient(R.id.rotini,    R.string.rotini,   new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_rotini),
				new Ingredient(R.id.spaghetti, R.string.spaghetti,new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_spaghetti),
				new Ingredient(R.id.rotelle,   R.string.rotelle,  new SelectAnimator(this, Sounds.BUTTON_SOUND), R.drawable.pasta_rotelle),
		});
		// start with empty pot
		choosen_pasta = R.drawable.pot_bottom;
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Hides and clears the pot image and stops the boil; choosen_pasta is kept, so onStart can
		// show it again.
		pasta_placeholder.setVisibility(View.GONE);
		pasta_placeholder.setImageDrawable(null);
		stop_boiling();
		// Cancels a finisher pending during DONE_DELAY so a stopped screen does not jump to the
		// colander.
		getHandler().removeCallbacks(finisher);
	}

	/**
	 * Called from onStop and the finisher; the null check and reset mean whichever runs second
	 * does nothing.
	 */
	private synchronized void stop_boiling() {
		if(boiling_animator != null){
			boiling_animator.stop();
			boiling_animator = null;
		}		
	}

	@Override
	public void onAnimatorDone(int action_id) {
		super.onAnimatorDone(action_id);
		// Only the first pick counts: once choosen_pasta leaves pot_bottom, later selections
		// change nothing and post no second finisher.
		if(R.drawable.pot_bottom == choosen_pasta){
			switch (action_id) {
			case R.id.alphabet:
				choose_pasta(R.drawable.final_alphabets);
				break;
			case R.id.farfelle:
				choose_pasta(R.drawable.final_farfelle);
				break;
			case R.id.macaroni:
				choose_pasta(R.drawable.final_macaroni);
				break;
			case R.id.rotini:
				choose_pasta(R.drawable.final_rotini);
				break;
			case R.id.spaghetti:
				choose_pasta(R.drawable.final_spaghetti);
				break;
			case R.id.rotelle:
				choose_pasta(R.drawable.final_rotelle);
				break;
			// Any other action id returns before the finisher is posted, so the pot stays empty.
			default:
				return;
			}
			// Example: a finished spaghetti selection sets final_spaghetti, and DONE_DELAY (2500
			// ms) later the finisher opens the colander with that id.
			getHandler().postDelayed(finisher, DONE_DELAY);
		}
	}

	/**
	 * Stops the boil, hands choosen_pasta to PastaColanderActivity as pasta_id and finishes, so
	 * this screen leaves the back stack.
	 */
	private final Runnable finisher = new Runnable() {
		@Override
		public void run() {
			stop_boiling();
			startActivity(new Intent(PastaBoilingActivity.this, PastaColanderActivity.class).putExtra("pasta_id", choosen_pasta));
			finish();
		}
	};

	private void choose_pasta(int final_pasta) {
		choosen_pasta = final_pasta;
		pasta_placeholder.setImageResource(final_pasta);
		pasta_placeholder.setVisibility(View.VISIBLE);
		hide_top_menu_item(0);		
	}

	@Override
	protected void onResume() {
		FlurryAgent.onPageView();

		mHandler.postDelayed(new Runnable() {
			public void run() {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000); 	
		// Resets the ad state on each resume and drops any JumpTap view, so a Rentavik failure can
		// try JumpTap again.
		synchronized (this) {
			showing3rdPartyAd=false;
			try3rdParty=false;
		}
		updateResultsInUi();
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
	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
		// Each start boils the pot, as each stop ends it. After a stop, a pasta already chosen is
		// shown and moves on again.
		boiling_animator = new BoilingAnimator(this);
		boiling_animator.animate();
		if (R.drawable.pot_bottom != choosen_pasta) {
			choose_pasta(choosen_pasta);
			getHandler().postDelayed(finisher, DONE_DELAY);
		}
	}
	JtAdView jtAdView;

	/**
	 * With refresh 0 the JumpTap ad is dropped and the container cleared. Any other value builds a
	 * new JtAdView with that refresh period (20 from failedToDisplayAds). If the package lookup or
	 * view setup throws, a Rentavik ad is requested instead.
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
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(refresh);
				try {
					PackageManager pm = getApplicationContext().getPackageManager();
					// getPackageInfo can throw NameNotFoundException, which the catch below
					// handles by asking Rentavik for an ad.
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
	 * Any JumpTap error takes the same path as no ad found, returning to Rentavik.
	 */
	public void onAdError(JtAdView view, int id, int errorCode) {
		onNoAdFound(view, id);
	}

	public void onFocusChange(JtAdView adWidget, int id, boolean focusHasChanged) {
	}
	public void onInterstitialDismissed(JtAdView adWidget, int id) {
	}
	/**
	 * A JumpTap ad arrived: mark it showing and post the switch that hides Rentavik.
	 */
	public void onNewAd(JtAdView view, int id, String response) {
		synchronized (this) {
			showing3rdPartyAd = true;
			mHandler.post(mShow3rdParty);
		}
	}
	/**
	 * Drops JumpTap and clears try3rdParty, so a later Rentavik failure may fall back again. Then
	 * asks Rentavik for a fresh ad.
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

	/**
	 * Set by failedToDisplayAds for one JumpTap attempt and cleared by onResume and onNoAdFound;
	 * while true, further Rentavik failures build no new view.
	 */
	protected boolean try3rdParty;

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
			// Rentavik loaded outside a JumpTap attempt, so any JumpTap view is closed.
			if(showing3rdPartyAd && !try3rdParty){
				initializeJumpTapAd(0);                                // close jumptap, show Rentavik				
			}
			// During a JumpTap attempt Rentavik stays hidden even after it loads.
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
			// Example: two failedToLoad calls in a row build one JtAdView, because try3rdParty is
			// true after the first.
			if(!try3rdParty){
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);                               //Call JumpTap if Rentavik not display
				mHandler.post(mShow3rdParty);
				try3rdParty=true;
			}
		}
	}
	@Override
	public void failedToLoad(String network) {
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
