/*
 * Runs the pancake-making screen as a state machine. Dragging an item onto the bowl calls
 * onNewIngredient, which starts PancakesBowlBaseActivity for one step, using the step or
 * ingredient id as the request code. Each OK result in onActivityResult moves the state through
 * mixing, butter melting, battering and two rounds of frying, then starts
 * PancakesToppingsActivity. Alongside this, a Rentavik banner falls back to a JumpTap view: both
 * sets of ad callbacks update two shared flags under the activity lock and post the view changes
 * to mHandler. Flurry sessions open in onStart and close in onStop.
 */
package com.priridex.android.myplaychef.pancake;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.AroundMenuDragAnimator;
import com.priridex.utils.controls.Animator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;
import java.util.Map;

import org.obdarix.util.gui.AlertDialogs;

public class PancakesBowlActivity extends MakeThingBaseActivity implements IRentavikAdListener, JtAdViewListener {

	private final static boolean DEBUG = false;
	/**
	 * Number of frying rounds before toppings; see the cakes_count test in onActivityResult.
	 */
	private final static int CAKES_COUNT = 2;
	private int cakes_count = 0;
	private Button iamdone;
	int ingredients_count;
	/**
	 * Ids given to the drag menu as draggable items. The last two are the ad views, which is why
	 * onCreate counts only the first five as ingredients.
	 */
	private int [] ingredient_ids = new int[] {
			R.id.powder,
			R.id.butter,
			R.id.egg,
			R.id.flour,
			R.id.milk,
			R.id.adZone_100102,
			R.id.AdLinearLayout,
	};

	JtAdView jtAdView;
	
	/**
	 * Set while the JumpTap view should sit inside adLinearLayout. Like try3rdParty, it is only
	 * read or written inside synchronized(this).
	 */
	protected boolean showing3rdPartyAd;
	RentavikView adView;
	LinearLayout adLinearLayout;
	/**
	 * True once a Rentavik failure has started a JumpTap attempt. While set, Rentavik loads are
	 * not shown and further failures do not build a second JumpTap view.
	 */
	protected boolean try3rdParty;

	/**
	 * Created along with the activity, so the posted runnables below run on that thread's looper;
	 * the ad callbacks change views only through it.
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
	 * Resumes Rentavik and swaps it in over the JumpTap container; show3rdPartyAdsInUi below does
	 * the reverse.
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
	 * Rebuilds the JumpTap container from the flag: it is always emptied, then refilled only if
	 * showing3rdPartyAd is set. The view work stays outside the lock.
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
		super.onCreate(savedInstanceState, R.layout.pancake_mix, R.layout.pancakes_top_bar);

		//Tapjoy stuff
		TapjoyConnect.getTapjoyConnectInstance(this);
		
		adView = (RentavikView) findViewById(R.id.adZone_100102);
        adView.setPaused(true); //wait for onResume to be called.
        
        //Set params
        adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
        adView.setZoneId("YOUR_RENTAVIK_ZONE_ID"); 
        adView.setRentavikViewId("02");
        adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
		
        adView.setRentavikAdListener(this);		
		
		adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);

		Button home = (Button) findViewById(R.id.home);
        home.setOnClickListener(this);
        
        //set up i'm done button
		iamdone = (Button) findViewById(R.id.iamdone);
        iamdone.setOnClickListener(this);
        iamdone.setVisibility(View.GONE);
        
        //set up count of ingredients needed
        ingredients_count = ingredient_ids.length - 2;
        cakes_count = 0;
    }
    
    @Override
    protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	//Set up dragable ingredients
        AroundMenuDragAnimator drag_menu = new AroundMenuDragAnimator(this, Sounds.BUTTON_SOUND, R.id.bowl, ingredient_ids);
        drag_menu.set_on_done(new Animator.OnAnimatorDone() {
        	public void onAnimatorDone(int dropped_id) {
            	onNewIngredient(dropped_id);
        	}}
        );
        drag_menu.animate();
    	super.onStart();
    }
    
    /**
     * Picks the step from the current state, not from the dropped item. In Melting or Battering
     * any drop starts that step. Bowling, and any other state, open the bowl activity for the
     * dropped ingredient.
     */
    protected void onNewIngredient(int dropped_id) {
    	switch(state)
    	{
    	case Melting:
    		doButterMelting();
    		break;
    	case Battering:
    		doBatterBowl();
    		break;
    	case Bowling:default:
    		// Using the dropped id as the request code lets onActivityResult's default branch hide
    		// that same view.
    		startActivityForResult(new Intent(this, PancakesBowlBaseActivity.class).putExtra("ingredient", dropped_id), dropped_id);
    		break;
    	}
    }
    
    @Override
    public void onAnimatorDone(int dropped_id) {
    	// Shows the done button once any drag animation has finished, then lets the base class
    	// handle it.
    	iamdone.setVisibility(View.VISIBLE);
    	super.onAnimatorDone(dropped_id);
    }
    
    
    @Override
    public void onClick(View target) {
    	int id = target.getId();
    	switch(id) {
    	
    	case(R.id.home):
    		onBack();
    		break;
    		
    	case(R.id.iamdone):
    		//Flurry
        	Map<String, String> parameters = new HashMap<String, String>();
        	parameters.put("button_tapped", "pancake creations recipe completed");
        	FlurryAgent.onEvent("Open New View", parameters);
			// Logs the tap to Flurry, then asks for confirmation; cancelling or answering no
			// closes the dialog with no other effect.
			AlertDialogs.createAlert(this,
					getString(R.string.done),
					android.R.drawable.ic_dialog_info,
					getString(R.string.done_prompt),
					getString(R.string.yes), on_done_yes,
					getString(R.string.no), on_done_no, on_done_cancel,
					true).show();
    		break;
    			
    	default:
    		super.onClick(target);
    		break;
    	}
    }

	protected void onBack() {
    	//Flurry
    	Map<String, String> parameters = new HashMap<String, String>();
    	parameters.put("button_tapped", "Pancake Back/Home button");
    	FlurryAgent.onEvent("Open New View", parameters);
		// Only the yes answer finishes the activity; no and cancel reuse the empty done listeners.
		AlertDialogs.createAlert(this, getString(R.string.warning),
				android.R.drawable.ic_dialog_alert,
				getString(R.string.home_cancel_prompt),
				getString(R.string.yes), on_home_yes, getString(R.string.no),
				on_done_no, on_done_cancel, true).show();
		
	}
	
	enum State {
		Bowling,
		Mixing,
		Melting,
		Battering,
		Frying,
	};
	/**
	 * Current pancake step; it starts at Bowling, and addIngredient only counts ingredients in
	 * that state.
	 */
	State state = State.Bowling;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes other than OK and CANCELED are ignored.
		switch(resultCode)
		{
		case Activity.RESULT_OK:
			switch(requestCode)
			{
			case R.id.mixing_action:
				showMeltingPan();
				break;
				
			case R.id.butter_action:
				showBatterPan();
				break;
				
			case R.id.batter_action:
				doFrying();
				break;
				
			case R.id.frying_action:
				// The post-increment compares before counting: with cakes_count 0, 1 > 0 starts a
				// second batter round and sets it to 1; next time 1 > 1 fails, so toppings follow.
				if(CAKES_COUNT - 1 > cakes_count++)
				{
					showBatterPan();
				}
				else
				{
					doToppings();
				}
				break;
			default:
				// Request codes that are not step ids are dropped ingredients. The toppings
				// result, R.id.topping_action, also lands here, but since the state is no longer
				// Bowling it has no effect.
				addIngredient(requestCode);
				break;
			}
			break;
		case Activity.RESULT_CANCELED:
			finish(); // exit if there is a problem
			break;
		}
	}

	private void showMeltingPan() {
		state = State.Melting;
	    ((ImageView) findViewById(R.id.bowl)).setImageResource(R.drawable.pancake_pan);
	    // Reuses the butter view, hidden after it was dropped, as the new item to drag onto the
	    // pan.
	    ImageView melting = ((ImageView) findViewById(R.id.butter));
	    melting.setImageResource(R.drawable.butter_melt);
	    melting.setVisibility(View.VISIBLE);
	}
	
	private void showBatterPan() {
		state = State.Battering;
		((ImageView) findViewById(R.id.bowl)).setImageResource(R.drawable.pancake_pan);
		ImageView batter = (ImageView) findViewById(R.id.butter);
		batter.setImageResource(R.drawable.batter_bowl_small);
		batter.setVisibility(View.VISIBLE);
	}
	
	private void addIngredient(final int request_code) {
    	// Runs later on the base class handler, so the state is checked when the runnable runs,
    	// not when the result arrived.
    	getHandler().post(new Runnable() {
			public void run() {
				switch(state)
				{
				default: 
					break;
				case Bowling:
					View v = findViewById(request_code);
					if(v != null)
					{
						v.setVisibility(View.GONE);
						ingredients_count--;
						// The last of the five ingredients triggers mixing. A missing view leaves
						// the count unchanged.
						if(ingredients_count == 0)
						{
							doMix();
						}
					}
				}
			}});
    	
	}

	protected void doMix() {
		state = State.Mixing;
		startActivityForResult(new Intent(this, PancakesBowlBaseActivity.class).putExtra("ingredient", R.id.mixing_action), R.id.mixing_action);
	}

	private void doButterMelting() {
		startActivityForResult(new Intent(this, PancakesBowlBaseActivity.class).putExtra("ingredient", R.id.butter_action), R.id.butter_action);
	}

	private void doBatterBowl() {
		startActivityForResult(new Intent(this, PancakesBowlBaseActivity.class).putExtra("ingredient", R.id.batter_action), R.id.batter_action);
	}

	private void doFrying() {
		startActivityForResult(new Intent(this, PancakesBowlBaseActivity.class).putExtra("ingredient", R.id.frying_action), R.id.frying_action);
	}

	private void doToppings() {
		startActivityForResult(new Intent(this, PancakesToppingsActivity.class), R.id.topping_action);
	}

	DialogInterface.OnClickListener on_home_yes = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		finish();
    	}
    };
    
	DialogInterface.OnClickListener on_done_yes = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    	}
    };
    
	DialogInterface.OnClickListener on_done_no = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		
    	}
    };
    
	DialogInterface.OnCancelListener on_done_cancel = new DialogInterface.OnCancelListener() {
    	public void onCancel(DialogInterface dialog) {
    		
    	}
    };

    @Override
    protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
    
	@Override
	protected void onResume() {
    	FlurryAgent.onPageView();
    	
    	// Switches to fullscreen one second after resuming.
    	mHandler.postDelayed(
    			new Runnable(){ public void run() {
    		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    			}}, 1000);

		// Each resume starts a fresh round: JumpTap cleared, Rentavik paused until didLoad shows
		// it.
		synchronized (this) {
			// Each resume starts a new ad round with both flags cleared.
			showing3rdPartyAd = try3rdParty = false;
		}
		updateResultsInUi();
		
		// Rentavik stays paused while it requests; didLoad unpauses it through mShowRentavikAd.
		adView.setPaused(true);
        adView.sendRequestForAd();

		super.onResume();
	}

	public void onPause() {
		adView.setPaused(true);
		super.onPause();
    }

	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
    }

	/**
	 * A refresh of 0 tears down: it clears the flag and empties the container. Any other value
	 * builds a new JumpTap view with that refresh period and posts it into the container. Callers
	 * already hold the lock, and Java locks are re-entrant.
	 */
	private void initializeJumpTapAd(int refresh) {
		synchronized (this) {
			if (refresh == 0) {
				showing3rdPartyAd = false;
				mHandler.post(mUpdateResults);
			} else {
				showing3rdPartyAd = true;
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory
						.createWidgetSettings();
				jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(refresh);
				try {
					PackageManager manager = getApplicationContext()
							.getPackageManager();
					PackageInfo info = manager
							.getPackageInfo(getApplicationContext()
									.getPackageName(), 0);
					// The app id sent is the platform build id, and the version comes from this
					// package's manifest.
					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(info.versionName);

					jtAdView = new JtAdView(this, jtSettings);

					mHandler.post(mUpdateResults);
					jtAdView.setAdViewListener(this);
				} catch (Exception e) {
					// fall back to Rentavik if the JumpTap view can't be set up
					adView.setPaused(false);
					adView.sendRequestForAd();
				}
			}
		}
	}

	/**
	 * Any JumpTap error is treated like no ad, handing back to Rentavik.
	 */
	public void onAdError(JtAdView jtAdView, int widgetId, int errorCode) {
		onNoAdFound(jtAdView, widgetId);
	}

	public void onFocusChange(JtAdView jtAdView, int widgetId, boolean hasFocus) { }
	public void onInterstitialDismissed(JtAdView jtAdView, int widgetId) {	}

	/**
	 * The JumpTap view got an ad, so Rentavik is paused and hidden in favour of it.
	 */
	public void onNewAd(JtAdView jtAdView, int widgetId, String responseContent) {
		synchronized (this) {
			showing3rdPartyAd = true;
			mHandler.post(mShow3rdParty);
		}
	}

	/**
	 * Clears both flags so Rentavik may show and a later failure may try JumpTap again, then
	 * removes the JumpTap view and asks Rentavik for a new ad.
	 */
	public void onNoAdFound(JtAdView jtAdView, int widgetId) {
		synchronized (this) {
			showing3rdPartyAd = try3rdParty = false;
			mHandler.post(mUpdateResults);
	        adView.setPaused(false);
	        adView.sendRequestForAd();
		}
	}

	@Override
	public void adNetworkDismissFullScreen(String adNetworkName) { }
	public void adNetworkPresentFullScreen(String adNetworkName) { }
	public void adNetworkWasClicked(String adNetworkName) { }
	public void attemptingToLoad(String adNetworkName) { }

	@Override
	public void didLoad(String adNetworkName, boolean adFilled) {
		synchronized (this) {
			// If Rentavik loads while a JumpTap ad is still flagged, the JumpTap view is removed
			// first; during a JumpTap attempt Rentavik stays hidden.
			if (showing3rdPartyAd && !try3rdParty) {
				// Passing 0 clears the flag and queues the JumpTap view's removal before Rentavik
				// is shown.
				initializeJumpTapAd(0);
			}
			if (!try3rdParty) {
				mHandler.post(mShowRentavikAd);
			}			
		}
	}

	@Override
	public void didPrecacheAd(String adNetworkName) { }
	
	@Override
	public void failedToDisplayAds() {
		synchronized (this) {
			if (!try3rdParty) {
				initializeJumpTapAd(Constants.AD_REFRESH_RATE);
				mHandler.post(mShow3rdParty);
				try3rdParty = true;
			}
		}
	}

	@Override
	public void failedToLoad(String adNetworkName) {
		// A load failure follows the same fallback path as a display failure.
		failedToDisplayAds();
	}

	@Override
	public void finishRequestToServer() { }
	@Override
	public void requestThrottled(int secsUntilRequestCanBeSent) { }
	@Override
	public void startRequestToServer() { }
}
