/*
 * Runs the breakfast sandwich screen. When a menu ingredient's animation finishes, onAnimatorDone
 * stacks that ingredient's final drawable into a StackedThingDraw whose bitmap is shown in
 * sandwich_view. The egg instead goes through two chained BreakfastSandwichesBaseActivity
 * launches, crack and then fry, and the fried egg is stacked when the second launch returns.
 * bottomBreadTypeId and topMostIngredientId record the last bread and the last step, so
 * render_creation can add a closing bread before it hands the view to Creation. Beside this, a
 * Rentavik view and a JumpTap fallback share two flags under the activity's lock. Ad callbacks
 * change those flags and post Runnables to mHandler, which switch view visibility and the contents
 * of adLinearLayout.
 */
package com.priridex.android.myplaychef.sandwich;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.CrackAnimator;
import com.priridex.android.myplaychef.animators.DragAnimator;
import com.priridex.android.myplaychef.animators.PushAnimator;
import com.priridex.android.myplaychef.animators.SlicingAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.utils.controls.ShortToast;
import com.priridex.utils.controls.StackedThingDraw;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Breakfast sandwich builder. Each finished ingredient animation stacks an image in sandwich. The
 * egg is cracked and fried in BreakfastSandwichesBaseActivity. The ad slot shows Rentavik and falls
 * back to a JumpTap view in adLinearLayout when Rentavik fails.
 */
public class BreakfastSandwichesActivity extends MakeThingBaseActivity implements PushAnimator.Listener,
																					IRentavikAdListener,
																					JtAdViewListener
{
	private static final boolean DEBUG = false;
	
	/**
	 * addIngredientToSandwich and onPushStarted draw into this object; invalidating sandwich_view
	 * afterwards makes the ImageView redraw the bitmap it was given in onCreate.
	 */
	StackedThingDraw sandwich;
	ImageView sandwich_view;
	Button bread = null;
	Button cheese = null;
	Button meat = null;
	Button condiments = null;
	Button veggies = null;
	/**
	 * Set to every bread picked. render_creation adds this bread again when the last step was not
	 * a bread. 0 until a bread is picked.
	 */
	private int bottomBreadTypeId;
	/**
	 * Becomes true after the first bread finishes and is never reset in this class; from then on
	 * all three bread ingredients carry their _top drawables.
	 */
	private boolean showBreadTopSlice = false;
	
	/**
	 * Action id of the last finished step, which may be a menu animator or the fried egg. It is
	 * also set for mayo, ketchup and mustard, which stack nothing. render_creation reads it to
	 * decide whether a closing bread is needed.
	 */
	private int topMostIngredientId;
	
	// define the main handler
	final Handler mHandler = new Handler();
	// define the function that is in the handler
	final Runnable mUpdateResults = new Runnable() {
		// mHandler is created during field initialisation, so it posts to the main looper; these
		// three Runnables are how the ad callbacks reach the views.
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
     * Rentavik view; it stays paused except while it is the visible ad, and it is destroyed in
     * onDestroy.
     */
    RentavikView adView;
	/**
	 * Built by initializeJumpTapAd; updateResultsInUi adds it to adLinearLayout only while
	 * showing3rdPartyAd is true.
	 */
	JtAdView jtAdView;

	/**
	 * try3rdParty stops repeated Rentavik failures from rebuilding the JumpTap view until
	 * onNoAdFound or onResume clears it. showing3rdPartyAd is MakeThingBaseActivity's, which
	 * close_menu reads to restore the ad view that is showing.
	 */
	protected boolean try3rdParty;

	/**
	 * super.onCreate inflates the content and top-bar layouts, so every findViewById must follow
	 * it. Rentavik starts paused and sends its first request in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.sandwiches, R.layout.breakfastsandwiches_top_bar);

		adView = (RentavikView) findViewById(R.id.adZone_100126);
		adView.setVisibility(View.VISIBLE);
		adView.setPaused(true);
		adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
		adView.setRentavikViewId("23");
		adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
		adView.setZoneId("YOUR_RENTAVIK_ZONE_ID");
		adView.setRentavikAdListener(this);
		
        TapjoyConnect.getTapjoyConnectInstance(this);

        // Inherited field; the JumpTap fallback view is placed in this container below the menu.
        adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayoutBelowMenu);

		sandwich_view = (ImageView) findViewById(R.id.sandwich);
		sandwich = new StackedThingDraw(this);
		sandwich_view.setImageBitmap(sandwich.getBitmap());
		
		// Each Ingredient pairs a button id and label with an animator and the final drawable to
		// stack. onAnimatorDone looks the finished step up in getIngredients() by its action id,
		// so the first id of each entry is the key used for stacking.
		super.add_menu_ingredients(R.layout.breakfastsandwiches_breads, R.id.bread, R.string.bread, new Ingredient[] {
             new Ingredient(R.id.bagel, R.string.bagel,
            		new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.bagel_slicing),
            		R.drawable.final_bread_bagel),
             new Ingredient(R.id.crossaint, R.string.crossaint,
              		new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.crossaint_slicing),
              		R.drawable.final_bread_crossaint),
             new Ingredient(R.id.muffin, R.string.muffin,
                	new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.muffin_slicing),
                	R.drawable.final_bread_muffin),
        });		
		// Meats and cheeses use DragAnimator, passing 0 where the slicing ingredients pass a
		// sound, and use the same drawable as both the dragged image and the final layer.
		super.add_menu_ingredients(R.layout.breakfastsandwiches_meats, R.id.meat, R.string.meat, new Ingredient[] {
            new Ingredient(R.id.bacon, R.string.bacon,
            	new DragAnimator(this, 0, R.drawable.final_meat_bacon),
            	R.drawable.final_meat_bacon),
            new Ingredient(R.id.ham, R.string.ham,
          		new DragAnimator(this, 0, R.drawable.final_meat_ham),
          		R.drawable.final_meat_ham),
            new Ingredient(R.id.canadian, R.string.canadian,
           		new DragAnimator(this, 0, R.drawable.final_canadian),
           		R.drawable.final_canadian),
             new Ingredient(R.id.sausage, R.string.sausage,
              		new DragAnimator(this, 0, R.drawable.final_meat_sausage),
              		R.drawable.final_meat_sausage),
		});	
		super.add_menu_ingredients(R.layout.sandwiches_cheese, R.id.cheese, R.string.cheese, new Ingredient[] {
             new Ingredient(R.id.cheddar, R.string.cheddar,
            		new DragAnimator(this, 0, R.drawable.final_cheese_cheddar),
            		R.drawable.final_cheese_cheddar),
             new Ingredient(R.id.american, R.string.american,
              		new DragAnimator(this, 0, R.drawable.final_cheese_american),
              		R.drawable.final_cheese_american),
                new Ingredient(R.id.swiss, R.string.swiss,
                 		new DragAnimator(this, 0, R.drawable.final_cheese_swiss),
                 		R.drawable.final_cheese_swiss),
		});
		super.add_menu_ingredients(R.layout.breakfastsandwiches_extras, R.id.extras, R.string.extra, new Ingredient[] {
            new Ingredient(R.id.onion, R.string.onion,
            	new SlicingAnimator(this, Sounds.CHOP, R.drawable.onion_slicing),
        		R.drawable.final_extra_onion),
             new Ingredient(R.id.tomato, R.string.tomato,
              		new SlicingAnimator(this, Sounds.CHOP, R.drawable.tomato_slicing),
              		R.drawable.final_extra_tomato),
		});
		// The egg is not a menu ingredient; its button starts the two-step crack-and-fry flow in
		// another activity.
		ImageButton eggView = (ImageButton)findViewById(R.id.egg);
		eggView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eggAnimation();
			}
		});
		// Registered by hand under frying_action, so onActivityResult can stack the fried egg with
		// the same getIngredients() lookup that menu items use. The value stored is whatever
		// setTypeId returns.
		Ingredient friedEgg = new Ingredient(R.id.frying_action, R.string.egg,
				new CrackAnimator(this, Sounds.EGG_CRACK, Sounds.EGG_CRACK_DROP, R.drawable.egg),
				R.drawable.final_egg);
		getIngredients().put(R.id.frying_action, friedEgg.setTypeId(R.id.frying_action));

		// Done stays off until onAnimatorDone enables it after the first finished step.
		enable_done(false);
	}

	/**
	 * The request code and the ACTION extra are both R.id.egg. The extra makes the child play
	 * CrackAnimator, and the request code lets onActivityResult recognise the reply.
	 */
	private void eggAnimation() {
		startActivityForResult(
				new Intent(this, BreakfastSandwichesBaseActivity.class)
						.putExtra(BreakfastSandwichesBaseActivity.ACTION, R.id.egg),
				R.id.egg);
	}

	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		super.onActivityResult(request_code, result_code, data);
		// Reply chain: an OK result for egg makes showRawEggPan launch the fry step, and an OK
		// result for frying_action stacks the fried egg. A cancelled child finishes this screen as
		// well.
		switch(result_code) {
		case Activity.RESULT_OK:
			switch(request_code) {
			case R.id.egg:
				showRawEggPan();
				break;
			default:
				// The request code must be a key of getIngredients(). Besides R.id.egg, only
				// frying_action is launched from here. The fried egg is then the top-most layer.
				addIngredientToSandwich(request_code);
				topMostIngredientId = request_code;
				break;
			}
			break;
		case Activity.RESULT_CANCELED:
			finish();
			break;
		}
	}

	/**
	 * Second egg step: ACTION frying_action makes the child use the pancake_frying layout and
	 * EggFryingAnimator.
	 */
	private void showRawEggPan() {
		startActivityForResult(
				new Intent(this, BreakfastSandwichesBaseActivity.class)
						.putExtra(BreakfastSandwichesBaseActivity.ACTION, R.id.frying_action),
				R.id.frying_action);
	}

	/**
	 * GONE hides adLinearLayout without leaving its space in the layout, and Rentavik resumes
	 * refreshing.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs whether or not jtAdView has been added yet, so the container can show empty until a
	 * posted mUpdateResults fills it.
	 */
	private void show3rdPartyAdsInUi() {
		adView.setPaused(true);
		adView.setVisibility(View.GONE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Always empties the container and re-adds jtAdView only if showing3rdPartyAd is set. Running
	 * it after the flag has been cleared therefore removes the JumpTap view. The lock covers only
	 * the flag read and the add.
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
	public void onAnimatorDone(int action_id) {
		// Every finished step, sauces included, enables Done.
		enable_done(true);
		
		switch(action_id) {
		case R.id.bagel:
		case R.id.crossaint:
		case R.id.muffin:
			
			// Example: if muffin is picked first, final_bread_muffin is stacked and then all three
			// breads switch to their _top drawables. A later bagel then stacks
			// final_bread_bagel_top and replaces muffin as bottomBreadTypeId.
			addIngredientToSandwich(action_id);
		
			if (!showBreadTopSlice) {
				updateBreadFinalDrawable();
			}
			
			bottomBreadTypeId = action_id;

			break;
		// Sauces finish without adding a layer, but they still become topMostIngredientId below.
		case R.id.mayo:
		case R.id.ketchup:
		case R.id.mustard:
			
			break;
		default:
		
			addIngredientToSandwich(action_id);
			
			break;
		}
		
		topMostIngredientId = action_id;

		super.onAnimatorDone(action_id);
	}

	// using this to reassign the final image to one that shows the top part
	// of the breads
	private void updateBreadFinalDrawable() {
		showBreadTopSlice = true;
		getIngredients().get(R.id.bagel).setFinalDrawable(R.drawable.final_bread_bagel_top);
		getIngredients().get(R.id.crossaint).setFinalDrawable(R.drawable.final_bread_crossaint_top);
		getIngredients().get(R.id.muffin).setFinalDrawable(R.drawable.final_bread_muffin_top);
	}

	/**
	 * ingredient_id must be a key of getIngredients(). Fullness is checked after every add.
	 */
	private void addIngredientToSandwich(int ingredient_id) {
		Ingredient ingredient = getIngredients().get(ingredient_id);
		sandwich.addIngredient(ingredient);
		sandwich_view.invalidate();
		check_weight();
	}
	
	@Override
	public void onPushStarted(int drawable_id) {
		sandwich.addIngredientZoom(drawable_id, sandwich_view);
		check_weight();
	}
	
	private void check_weight() {
		// Runs after every add, so the toast shows again on each add made while the sandwich is
		// full. Top menu items 0 through 4 are hidden each time.
		if(sandwich.isFull()) {
			ShortToast.show(this, R.string.sandwich_to_height);
			// disable everything
			hide_top_menu_item(0);
			hide_top_menu_item(1);
			hide_top_menu_item(2);
			hide_top_menu_item(3);
			hide_top_menu_item(4);
		}
	}
	
	@Override
	protected Creation render_creation() {
		// render bottom bread on last step
		// the top slice is rendered as soon as top slice is added
		if (0 != bottomBreadTypeId && topMostIngredientId != R.id.bagel && topMostIngredientId != R.id.crossaint && topMostIngredientId != R.id.muffin) {
			addIngredientToSandwich(bottomBreadTypeId);
		}
		
		return Creation.make_creation(this, Creation.Type.Sandwich, findViewById(R.id.sandwich));
	}

	@Override
	protected void onStart() {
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
		// Each resume clears both ad flags, drops any JumpTap view and requests a fresh Rentavik ad
		// while paused. didLoad or failedToLoad then decides which view shows.
		FlurryAgent.onPageView();

		// The fullscreen flag is applied from a post one second after each resume, not during the
		// resume itself.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				BreakfastSandwichesActivity.this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000);

		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
		}
		// Called directly instead of posted; with the flag just cleared, it only empties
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
			// failedToDisplayAds. Both callers already hold the lock, and Java monitors are
			// reentrant, so this nested synchronized does not block.
			if (refreshAdPeriod == 0) {
				setShowing3rdPartyAd(false);
				showing3rdPartyAd = false;
				mHandler.post(mUpdateResults);
			} else {
				showing3rdPartyAd = true;
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(refreshAdPeriod);

				try {
					// getPackageInfo can throw PackageManager.NameNotFoundException. Any exception
					// in this block falls back to unpausing Rentavik and asking it for another ad.
					PackageManager manager = this.getApplicationContext().getPackageManager();
					PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(info.versionName);
					jtAdView = new JtAdView(this, jtSettings);

					// Posted before the listener is attached; when it runs on the main thread,
					// updateResultsInUi puts jtAdView into adLinearLayout.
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
		// JumpTap errors take exactly the same path as an empty JumpTap response.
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
		// Clears both flags so the next Rentavik failure may try JumpTap again. Removes the JumpTap
		// view, shows Rentavik and requests a new ad.
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
			mHandler.post(mUpdateResults);
			mHandler.post(mShowRentavikAd);
			// Rentavik is unpaused and asked again at once; its didLoad or failedToLoad drives the
			// next step.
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
		// A Rentavik load drops a JumpTap view left from an earlier cycle. Rentavik is only made
		// visible when no fallback is in progress.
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
				try3rdParty = true;
				// The switch is posted before initializeJumpTapAd posts mUpdateResults, so the
				// container is shown before the JumpTap view is added to it.
				mHandler.post(mShow3rdParty);
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);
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
