/*
 * Runs the pasta toppings screen. It fills the side menu with sauce, topping, herb and cheese
 * choices and draws each chosen item onto the toppings bitmap over the plate. It also runs a
 * banner ad slot that switches between two ad networks. Sauce choices return through
 * onAnimatorDone and grow from the center, while cheese returns through onGrater as scattered
 * shreds. Rentavik is asked for an ad on each resume; when it fails a JumpTap view is built and
 * shown, and when JumpTap reports no ad Rentavik is asked again. The flags showing3rdPartyAd and
 * try3rdParty hold that state under the activity's lock, and view changes are posted to mHandler.
 */
package com.priridex.android.myplaychef.pasta;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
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
import com.priridex.android.myplaychef.animators.GraterAnimator;
import com.priridex.android.myplaychef.animators.SelectAnimator;
import com.priridex.android.myplaychef.animators.TapAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

import org.obdarix.util.image.ScaledBitmaps;
import org.obdarix.util.math.Random;

public class PastaToppingsActivity extends PastaBaseActivity implements
		GraterAnimator.GraterListener, IRentavikAdListener, JtAdViewListener {
	private final static boolean DEBUG = false;
	protected final static String PASTA_ID = "pasta_id";
	LinearLayout adLinearLayout;
	RentavikView adView;
	JtAdView jtAdView;
	protected boolean try3rdParty;
	/**
	 * Bound to the looper of the thread that constructs the activity, so ad callbacks post their
	 * view changes here instead of touching views directly.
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
	 * Gives the slot to Rentavik by unpausing its rotation and hiding the layout that holds the
	 * JumpTap view.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Gives the slot to JumpTap and pauses Rentavik so it does not rotate while hidden.
	 */
	private void show3rdPartyAdsInUi() {
		adView.setPaused(true);
		adView.setVisibility(View.GONE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Empties the layout first so the JumpTap view is never added twice, then re-adds it only
	 * while showing3rdPartyAd is true. Calling initializeJumpTapAd(0) therefore ends in removing
	 * it. The flag is read under the same lock the ad callbacks write it with.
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
		// Uses the base activity's onCreate that takes a layout, so the views looked up below come
		// from pasta_toppings.
		super.onCreate(savedInstanceState, R.layout.pasta_toppings);

		// Initializes TapJoy Connect library
		TapjoyConnect.getTapjoyConnectInstance(this);
		
		adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayoutBelowMenu);
		// create ad view,
		adLinearLayout.setVisibility(View.VISIBLE);
		// Create the RentavikView Ad view
		adView = ((RentavikView) findViewById(R.id.adZone_100126));
		// Starts paused so nothing rotates before onResume sends the first request.
		adView.setPaused(true);
		adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID"); // Publisher ID
		adView.setRentavikViewId("26"); // Site ID
		adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE); // Rotation in seconds
		adView.setZoneId("YOUR_RENTAVIK_ZONE_ID"); // The Ad Zone
		adView.setRentavikAdListener(this);

		enable_done(true);
		Sounds.play(Sounds.PLATE);

		// Item 0 is hidden and items 1 to 4 are shown; the indices belong to the base activity's
		// top menu.
		hide_top_menu_item(0);
		show_top_menu_item(1);
		show_top_menu_item(2);
		show_top_menu_item(3);
		show_top_menu_item(4);

		// onAnimatorDone maps these three sauce ids to their sauce images.
		super.add_menu_ingredients(
				R.layout.pasta_sauce,
				R.id.sauce,
				R.string.sauce,
				new Ingredient[] {
						new Ingredient(R.id.tomato, R.string.tomato_sauce,
								new SelectAnimator(this, Sounds.BOTTLE),
								R.drawable.sauce_tomato),
						new Ingredient(R.id.cheese_sauce,
								R.string.cheese_sauce, new SelectAnimator(this,
										Sounds.BOTTLE), R.drawable.sauce_cheese),
						new Ingredient(R.id.cream, R.string.cream_sauce,
								new SelectAnimator(this, Sounds.BOTTLE),
								R.drawable.sauce_cream), });

		// Toppings and herbs get a TapAnimator that receives this activity and a final drawable,
		// unlike the sauces.
		super.add_menu_ingredients(
				R.layout.pasta_tops,
				R.id.toppings,
				R.string.pasta_toppings,
				new Ingredient[] {
						new Ingredient(R.id.shrimp, R.string.shrimp,
								new TapAnimator(this, Sounds.BUTTON_SOUND,
										this, R.drawable.final_shrimp),
								R.drawable.pasta_toppings_shrimp),
						new Ingredient(R.id.meatball, R.string.meatball,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_meatball),
								R.drawable.pasta_toppings_meatball),
						new Ingredient(R.id.sausage, R.string.sausage,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_sausage),
								R.drawable.pasta_toppings_sausage),
						new Ingredient(R.id.chicken, R.string.chicken,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_chicken),
								R.drawable.pasta_toppings_chicken), });

		super.add_menu_ingredients(
				R.layout.pasta_herbs,
				R.id.herbs,
				R.string.herbs,
				new Ingredient[] {
						new Ingredient(R.id.basil, R.string.basil,
								new TapAnimator(this, Sounds.BUTTON_SOUND,
										this, R.drawable.final_basil),
								R.drawable.pasta_toppings_basil),
						new Ingredient(R.id.oregano, R.string.oregano,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_oregano),
								R.drawable.pasta_toppings_oregano),
						new Ingredient(R.id.parsley, R.string.parsley,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_parsley),
								R.drawable.pasta_toppings_parsley),
						new Ingredient(R.id.rosemary, R.string.rosemary,
								new TapAnimator(this, Sounds.BOTTLE, this,
										R.drawable.final_rosemary),
								R.drawable.pasta_toppings_rosemary), });

		// Cheese uses GraterAnimator with this activity as its GraterListener, so shreds arrive
		// through onGrater with the final cheese drawable.
		super.add_menu_ingredients(
				R.layout.pasta_cheese,
				R.id.cheese,
				R.string.cheese,
				new Ingredient[] {
						new Ingredient(R.id.parmesan, R.string.parmesan,
								new GraterAnimator(this, Sounds.GRATER,
										R.drawable.grater,
										R.drawable.cheese_parmesan,
										R.drawable.final_parmesan, this),
								R.drawable.pasta_toppings_parmesan),
						new Ingredient(R.id.romano, R.string.romano,
								new GraterAnimator(this, Sounds.GRATER,
										R.drawable.grater,
										R.drawable.cheese_romano,
										R.drawable.final_romano, this),
								R.drawable.pasta_toppings_romano), });

		((ImageView) findViewById(R.id.pasta)).setImageResource(getIntent()
				.getIntExtra(PASTA_ID, R.drawable.final_spaghetti));
		getPlateView().setImageResource(R.drawable.final_pasta_plate);
		getPlateView().invalidate();
	}

	@Override
	public void onAnimatorDone(int ingrediant_id) {
		// The base handling runs first for every id. Only the three sauce ids get extra drawing
		// here; any other id passes through the switch untouched.
		super.onAnimatorDone(ingrediant_id);
		switch (ingrediant_id) {
		case R.id.tomato:
			add_sauce(R.drawable.final_sauce_tomato);
			break;
		case R.id.cheese_sauce:
			add_sauce(R.drawable.final_sauce_cheese);
			break;
		case R.id.cream:
			add_sauce(R.drawable.final_sauce_cream);
			break;
		}
	}

	/**
	 * Captures the toppings as they are before the sauce, so each frame can restore them and draw
	 * the sauce at one size on top. Without the snapshot, each smaller frame would stay visible
	 * under the next one.
	 */
	private void add_sauce(final int drawable_id) {
		final Bitmap toppings = toppings_bitmap();
		final Bitmap snapshot = toppings.copy(Bitmap.Config.ARGB_8888, true);
		// The rotation is chosen once, so every frame scales the same rotated image.
		final Bitmap sauce = random_rotate(drawable_id);

		// Grows the sauce from 20% to full size, one step every 30 ms
		getHandler().post(new Runnable() {
			// Held inside the runnable, so each call to add_sauce starts its own animation at 0.2.
			float scale = 0.2f;

			public void run() {
				Canvas canvas = new Canvas(toppings);
				// Clearing to transparent and redrawing the snapshot puts back the pre-sauce
				// toppings before this frame's sauce is drawn.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(snapshot, 0, 0, paint);
				Bitmap drawing = ScaledBitmaps.get(drawable_id, scale, sauce);

				// The check below tests the raised value. A frame drawn at 0.4 leads to another
				// because 0.6 is not above 1, and the run stops after the frame whose raised scale
				// passes 1.
				scale = (float) (scale + 0.2);

				// Centers the sauce: a 400-pixel-wide toppings bitmap and a 160-pixel drawing give
				// an x of 120.
				canvas.drawBitmap(drawing,
						(toppings.getWidth() - drawing.getWidth()) / 2,
						(toppings.getHeight() - drawing.getHeight()) / 2, paint);

				toppings_view().invalidate();

				if (1 >= scale) {
					getHandler().postDelayed(this, 30);
				}
			}
		});
	}

	/**
	 * Called for each grater shred. It stamps a randomly rotated copy of the cheese at a random
	 * point around the center of the toppings bitmap and draws without clearing, so shreds pile
	 * up.
	 */
	@Override
	public void onGrater(final int drawable_id) {
		Bitmap original = random_rotate(drawable_id);

		// The distance from the center stays below three eighths of the plate width; for a
		// 640-pixel plate the bound is 240.
		int w = Random.rand() % (getPlateView().getWidth() * 3 / 8);
		// Maps the remainder k to 2πk/180, which gives 2-degree steps. A k of 45 gives π/2, which
		// puts x at 0 and y at w.
		double angle = (Math.PI * (Random.rand() % 180)) / 90;
		int x = (int) (w * Math.cos(angle));
		int y = (int) (w * Math.sin(angle));

		Bitmap toppings = toppings_bitmap();
		Canvas canvas = new Canvas(toppings);
		canvas.drawBitmap(original, 
				(toppings.getWidth() - original.getWidth())/2 + x,
				(toppings.getHeight() - original.getHeight())/2 + y, paint);
		toppings_view().invalidate();
	}

	@Override
	protected Creation render_creation() {
		return Creation.make_creation(this, Creation.Type.Pasta,
				findViewById(R.id.plate), findViewById(R.id.creation));
	}

	@Override
	protected void onStart() {
		// The analytics session opens here before the base start and closes in onStop before the
		// base stop, so each visible period is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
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
			@Override
			public void run() {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000);

		// Every resume starts over with Rentavik as the only ad source, so JumpTap can be tried
		// once more if Rentavik fails.
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
		}
		// Runs directly on the main thread. Because the flag was just cleared, this removes any
		// JumpTap view left from the last visit.
		updateResultsInUi();

		// Stays paused until didLoad reports an ad and showRentavikAdsInUi unpauses it.
		adView.setPaused(true);
		adView.sendRequestForAd();

		super.onResume();
	}

	@Override
	public void onPause() {
		// Keeps Rentavik from rotating while the screen is not in front; onResume pauses it again
		// and requests a fresh ad.
		adView.setPaused(true);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the Rentavik view before the base teardown.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * A delay of 0 removes the JumpTap view. Any other value marks JumpTap as showing and builds a
	 * new JumpTap view with delay as its refresh period.
	 */
	private void initializeJumpTapAd(int delay) {
		synchronized (this) {
			if (delay == 0) {
				showing3rdPartyAd = false;
				mHandler.post(mUpdateResults);
			} else {
				showing3rdPartyAd = true;

				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory
						.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(delay);
				try {
					PackageManager manager = getApplicationContext().getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							getApplicationContext().getPackageName(), 0);
					// Build.ID is the platform build label and is passed as the application id;
					// the version comes from the installed package info.
					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(info.versionName);
					jtAdView = new JtAdView(this, jtSettings);
					mHandler.post(mUpdateResults);
					jtAdView.setAdViewListener(this);
				} catch (Exception e) {
					// Any failure while building the settings or the view sends the slot back to
					// Rentavik with a new request.
					adView.setPaused(false);
					adView.sendRequestForAd();
				}
			}
		}
	}

	/**
	 * Errors take the same fallback path as an empty JumpTap response.
	 */
	public void onAdError(JtAdView widget, int widgetId, int errorCode) {
		onNoAdFound(widget, widgetId);
	}

	public void onFocusChange(JtAdView widget, int widgetId, boolean hasFocus) {
	}

	public void onInterstitialDismissed(JtAdView widget, int widgetId) {
	}

	/**
	 * A JumpTap ad arrived, so the posted runnable pauses and hides Rentavik and shows the layout
	 * holding the JumpTap view.
	 */
	public void onNewAd(JtAdView widget, int widgetId, String responseContent) {
		synchronized (this) {
			showing3rdPartyAd = true;
			mHandler.post(mShow3rdParty);
		}
	}

	public void onNoAdFound(JtAdView widget, int widgetId) {
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
			// try3rdParty is cleared, so a later Rentavik failure can try JumpTap again.
			mHandler.post(mUpdateResults);
			// Case errors from JumpTap, Fail safe procedure. Show Rentavik Ads.
			adView.setPaused(false);
			adView.sendRequestForAd();
		}
	}

	/**
	 * The remaining Rentavik callbacks need no action; only didLoad, failedToLoad and
	 * failedToDisplayAds change the slot.
	 */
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
			// Rentavik loaded while a JumpTap view is shown and no JumpTap attempt is in progress:
			// the JumpTap view is dropped.
			if (showing3rdPartyAd && !try3rdParty) {
				initializeJumpTapAd(0);
			}
			// While JumpTap is being tried, a late Rentavik load does not take the slot back.
			if (!try3rdParty) {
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
			// try3rdParty makes this run at most once per attempt. Repeated Rentavik failures do
			// not create more JumpTap views until onNoAdFound or onResume clears the flag.
			if (!try3rdParty) {
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);
				// Posted before any JumpTap ad has arrived, so Rentavik is paused and hidden while
				// the JumpTap view loads.
				mHandler.post(mShow3rdParty);
				try3rdParty = true;
			}
		}
	}

	/**
	 * A load failure is handled the same way as a display failure.
	 */
	@Override
	public void failedToLoad(String network) {
		failedToDisplayAds();
	}

	@Override
	public void finishRequestToServer() {
	}

	@Override
	public void requestThrottled(int time) {
	}

	@Override
	public void startRequestToServer() {
	}
}
