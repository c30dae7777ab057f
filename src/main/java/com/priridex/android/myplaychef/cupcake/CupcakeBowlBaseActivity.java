package com.priridex.android.myplaychef.cupcake;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.CrackAnimator;
import com.priridex.android.myplaychef.animators.MixingAnimator;
import com.priridex.android.myplaychef.animators.OvenAnimator;
import com.priridex.android.myplaychef.animators.PourAnimator;
import com.priridex.android.myplaychef.animators.SlicingAnimator;
import com.priridex.android.myplaychef.animators.TrayPourAnimator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Runs one mixing, pouring or baking step chosen by the "ingredient" extra, then finishes with
 * RESULT_OK. It shows a Rentavik banner and switches to a Jumptap ad in adLinearLayout while
 * Rentavik cannot fill.
 */
public class CupcakeBowlBaseActivity extends CupcakeBaseActivity implements IRentavikAdListener, JtAdViewListener {
	public final static String ACTION = "ingredient";
	/**
	 * Created with the activity, so runnables posted here run on the thread that owns the views.
	 * The ad callbacks post through it instead of touching views directly.
	 */
	final Handler mHandler = new Handler();
	int action_id;
	LinearLayout adLinearLayout;
    /**
     * Both flags are read and written inside synchronized (this). try3rdParty latches the Jumptap
     * fallback so repeated Rentavik failures start it only once until onNoAdFound or onResume
     * clears it.
     */
    protected boolean showing3rdPartyAd;
    protected boolean try3rdParty;
	JtAdView jtAdView;
	RentavikView adView;
	private static final boolean DEBUG = false;	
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
	 * Unpausing lets Rentavik request again while the Jumptap layout is hidden.
	 */
	private void showRentavikAdsInUi() {
		adView.setPaused(false); // allow requests for new ads
		this.adLinearLayout.setVisibility(View.INVISIBLE);
		this.adView.setVisibility(View.VISIBLE);
	}
	private void show3rdPartyAdsInUi() {
		adView.setPaused(true); // prevent requests for new ads
		this.adView.setVisibility(View.INVISIBLE);
		this.adLinearLayout.setVisibility(View.VISIBLE);
	}
    /**
     * Leaves adLinearLayout empty unless a Jumptap ad is current, so a dropped Jumptap view is
     * never shown again.
     */
    private void updateResultsInUi() {

        // Back to the UI thread -- update the ad layout
        // Remove all the stale views.
        adLinearLayout.removeAllViews();

        synchronized (this) {	  
            if (showing3rdPartyAd) {
            	adLinearLayout.addView(jtAdView);
            }
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
	    /**
		 * Retrieve the action we are doing
		 */
	    Intent intent = getIntent();
	    // -1 marks a missing extra; onStart returns early for it.
	    this.action_id = intent.getIntExtra(ACTION,-1);
	    int layoutResId = R.layout.cupcake_bowl;
	    
	    // Only the batter step uses the tray layout; every other id, -1 included, gets the bowl
	    // layout.
	    switch (this.action_id) {
	    	case R.id.batter_action:
	    		layoutResId = R.layout.cupcake_tray;
	    		break;
	    }

    	// The layout must be chosen before this call because the superclass inflates it here, and
    	// the findViewById calls below depend on it.
    	super.onCreate(savedInstanceState,layoutResId);
	    this.adView = (RentavikView)findViewById(R.id.adZone_100113);
	    this.adView.setPaused(true); // Pause ads before asking them to refresh
        this.adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");  
        this.adView.setRentavikViewId("14");
        this.adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
        this.adView.setRentavikAdListener(this);
		TapjoyConnect.getTapjoyConnectInstance(this);
		this.adLinearLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);
	}
    @Override
    protected void onStart() {
    	/**
    	 * Start flurry
    	 */
       	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
       	
       	super.onStart();
    	
       	String zoneId = null;
       	
    	// Every listed step picks an animator and a zone. Adding a step needs a case here, or the
    	// early return below skips it.
    	switch (this.action_id) {
    		// bowl actions
    		case R.id.mixing_action: // mixing action => mixing mask
    			this.animator = new MixingAnimator(this,Sounds.MIXING_BOWL,R.drawable.mixing_bowl);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.batter_action: // batter action => finished batter pouring into mask
    	    	this.animator = new TrayPourAnimator(this,Sounds.BATTER_POUR,R.drawable.batter_pouring);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.oven_action:
    			this.animator = new OvenAnimator(this);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    			
    		// ingredient actions
    		case R.id.egg:
    			this.animator = new CrackAnimator(this,Sounds.EGG_CRACK,Sounds.EGG_CRACK_DROP,R.drawable.egg);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.powder:
    	    	this.animator = new PourAnimator(this,Sounds.POWDER_POUR,R.drawable.powder_pouring);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.flour:
    	    	this.animator = new PourAnimator(this,Sounds.POWDER_POUR,R.drawable.flour_pouring);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.butter:
    			this.animator = new SlicingAnimator(this,Sounds.CUT_BREAD,R.drawable.butter_slicing);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		case R.id.milk:
    			this.animator = new PourAnimator(this,Sounds.FLUID_POUR,R.drawable.milk_pouring);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";
    			
    			break;
    		case R.id.carrot:
    			this.animator = new SlicingAnimator(this,Sounds.CHOP,R.drawable.carrot1,R.drawable.carrot2);
    			zoneId = "YOUR_RENTAVIK_ZONE_ID";

    			break;
    		// An unlisted id leaves no animator set, so the zone, animator and animate calls below
    		// never run.
    		case -1: // invalid! bail!
    		default:
    			return;
    	}
    	
    	// DEBUG is a compile-time false, so the zone is always applied as the code stands.
    	if (!CupcakeBowlBaseActivity.DEBUG)
    		this.adView.setZoneId(zoneId);
    	
    	// Passing this as the done listener makes onAnimatorDone below end the activity.
    	this.animator.set_action_id(this.action_id).set_on_done(this);
    	this.animator.animate();
    }
    
    @Override
    public void onAnimatorDone(int action_id) {
    	super.onAnimatorDone(action_id);

		/**
		 * We're done, set return value and finish
		 */
    	this.setResult(RESULT_OK);
    	finish();
    	
    }
    
	@Override
	protected void onStop() {
		/**
		 * Stop flurry
		 */
		FlurryAgent.onEndSession(this);
		
		super.onStop();		
	}
	@Override
	protected void onResume() {
		/**
		 * Report Activity to flurry
		 */
		FlurryAgent.onPageView();
        mHandler.postDelayed(new Runnable() {
        	
            public void run() {
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }
        }, 1000);
        
		// Ensure Rentavik is the starting point
		synchronized (this) {
			this.showing3rdPartyAd = false;
			this.try3rdParty = false;
		}
	    
	    // Each resume starts from Rentavik: with both flags cleared, this empties the Jumptap
	    // layout.
	    updateResultsInUi();
	    // The ad stays paused until didLoad posts mShowRentavikAd, so no refresh runs while hidden.
	    this.adView.setPaused(true); // pause ads before asking them to refresh
	    this.adView.sendRequestForAd();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		this.adView.setPaused(true);
		super.onPause();
	}
	@Override
	public void onDestroy() {
		adView.destroy();

		super.onDestroy();
	}
	//JumpTap
	
    private void initializeJumpTapAd(int adRefreshTimeInSeconds) {
    	
        // Callers already hold this lock; Java monitors are reentrant, so the nested synchronized
        // does not block.
        synchronized (this) {

            // A period of 0 means drop the Jumptap ad. Any other value builds a new view that
            // refreshes every that many seconds, e.g. 20 from failedToDisplayAds.
            if (adRefreshTimeInSeconds == 0) {
                showing3rdPartyAd = false;
                mHandler.post(mUpdateResults);
            } else {
	            showing3rdPartyAd = true;
	            JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
	            jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
	            jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
	            jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
	            jtSettings.setRefreshPeriod(adRefreshTimeInSeconds); //sets widget refresh period in seconds
	            
	            // Any failure while building the Jumptap view falls back to asking Rentavik again.
	            try{ 
	    			PackageManager manager = this.getApplicationContext().getPackageManager();
	    			PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
	    			
	        		jtSettings.setApplicationId(android.os.Build.ID);
	    			jtSettings.setApplicationVersion(info.versionName);
	        		
	            	this.jtAdView = new JtAdView(this, jtSettings);
	                mHandler.post(mUpdateResults); 

	            	jtAdView.setAdViewListener(this);
	            } catch(Exception e) {
	            	//keep trying rentavik to load ads if you can't load the 3rd party ad
	        		adView.setPaused(false);
	        		adView.sendRequestForAd();
	            }
            }
        }
    }
    // Protocol JtAdViewListener
	@Override
	public void onAdError(JtAdView widget, int widgetId, int errorCode) {
		//Called when ad is not loaded
		onNoAdFound( widget, widgetId);
	}
	//not used
	@Override
	public void onFocusChange(JtAdView widget, int widgetId, boolean hasFocus) {
	}
	@Override
	public void onInterstitialDismissed(JtAdView widget, int widgetId) {
		//Called when interstitial is dismissed

	}
	@Override
	public void onNewAd(JtAdView widget, int widgetId, String responseContent) {
		// A Jumptap ad arrived, so its layout replaces the Rentavik banner on screen.
		synchronized (this) {
	            showing3rdPartyAd = true;
	            mHandler.post(mShow3rdParty); 
	        }
		//Called when an ad is loaded successfully
	}
	@Override
	public void onNoAdFound(JtAdView widget, int widgetId) {
		//Called when jumpTap does not have an ad to serve
		synchronized (this) {
	            // Clearing try3rdParty lets a later Rentavik failure start the fallback again.
	            showing3rdPartyAd = false;
	            try3rdParty = false;
	            mHandler.post(mUpdateResults); 
	            //try load rentavik ad if jumptap doesn't have any
	            adView.setPaused(false);
	            adView.sendRequestForAd();
	        }	
	}
	
	 // Protocol IRentavikAdListener
	@Override
	public void adNetworkDismissFullScreen(String networkName) {}
	@Override
	public void adNetworkPresentFullScreen(String networkName) {}
	@Override
	public void adNetworkWasClicked(String networkName) {}
	@Override
	public void attemptingToLoad(String networkName) {}
	@Override
	public void didLoad(String networkName, boolean precacheModeAndCached) {
		// A Rentavik load removes a Jumptap ad shown outside the fallback. The Rentavik banner is
		// shown only while no fallback is active.
		synchronized (this) {	            
                //if a 3rd party ad is showing and the error handler hasn't switched to it,
                //drop the Jumptap ad
                if (showing3rdPartyAd && !try3rdParty) {
         			initializeJumpTapAd(0);
                }

                //only show the Rentavik banner if we are not falling back to the 3rd party ad
                if (!try3rdParty){
         			mHandler.post(mShowRentavikAd);                	
                }
		}
	}
	@Override
	public void didPrecacheAd(String networkName) {}
	@Override
	public void failedToDisplayAds() {
		synchronized (this) {	            
        		// Only the first failure since the last reset starts Jumptap; later failures are
        		// ignored while try3rdParty is set.
        		if (!try3rdParty){
        			initializeJumpTapAd(Constants.AD_REFRESH_RATE);
        			mHandler.post(mShow3rdParty); // banner unavailable, show the 3rd party ad
	                this.try3rdParty = true;
                }                 
            }	
	}
	/**
	 * A load failure from any network is handled the same as having no ad to display.
	 */
	@Override
	public void failedToLoad(String networkName) {
		failedToDisplayAds();
	}
	@Override
	public void finishRequestToServer() {}
	@Override
	public void requestThrottled(int timeRemaining) {}
	@Override
	public void startRequestToServer() {}
	

}
