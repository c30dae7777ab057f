/*
 * Runs one pancake-making step, picked by the int passed under ACTION, while keeping a banner ad
 * on screen. onCreate chooses the layout from that id and sets up the paused Rentavik view.
 * onStart builds and starts the matching animator, and onAnimatorDone returns RESULT_OK and closes
 * the screen. Each onResume resets the fallback flags and asks Rentavik for an ad. After that, the
 * Rentavik and JumpTap listener callbacks move between the two banners through showing3rdPartyAd
 * and try3rdParty. Flurry sessions open in onStart and close in onStop.
 */
package com.priridex.android.myplaychef.pancake;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.CrackAnimator;
import com.priridex.android.myplaychef.animators.MeltingAnimator;
import com.priridex.android.myplaychef.animators.MixingAnimator;
import com.priridex.android.myplaychef.animators.PancakeFryingAnimator;
import com.priridex.android.myplaychef.animators.PourAnimator;
import com.priridex.android.myplaychef.animators.SlicingAnimator;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;

/**
 * Shows a Rentavik banner and, when Rentavik cannot fill, a JumpTap banner in the same spot. Ad
 * callbacks change the shared flags only while holding this activity's monitor, and post all view
 * changes to mHandler.
 */
public class PancakesBowlBaseActivity extends PancakesBaseActivity implements IRentavikAdListener, JtAdViewListener {
	/**
	 * Intent extra key for the step id. A missing extra reads as -1, which keeps the bowl layout
	 * and makes onStart return before any animator or zone is set.
	 */
	public static final String ACTION = "ingredient";
	private static final boolean DEBUG = false;
	int action_id;
	RentavikView adView;
	LinearLayout adLinearLayout;
	JtAdView jtAdView;
	/**
	 * Created with no looper argument while the activity is built on the main thread, so every
	 * Runnable posted here runs on the UI thread and may touch views.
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
	 * Only one ad view is visible at a time, and Rentavik stays paused whenever its view is hidden.
	 */
	private void showRentavikAdsInUi()
	{
		adView.setPaused(false);
		adLinearLayout.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.VISIBLE);
	}
	private void show3rdPartyAdsInUi()
	{
		adView.setPaused(true);
		adView.setVisibility(View.INVISIBLE);
		adLinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Empties the JumpTap container and puts jtAdView back only while showing3rdPartyAd is set.
	 * onResume calls it directly, and mUpdateResults posts it after the flag changes.
	 */
	private void updateResultsInUi() {
		 // Remove the adview
		 adLinearLayout.removeAllViews();
		synchronized(PancakesBowlBaseActivity.this)
		{	
			if(  showing3rdPartyAd )
			{
				 adLinearLayout.addView(jtAdView);
			}
		}
	}
	
   @Override
	public void onCreate(final Bundle savedInstanceState) {
	   // Example: frying_action gives pancake_frying, butter_action gives pancake_melting, and any
	   // other id, including -1, keeps pancake_bowl.
	   action_id = getIntent().getIntExtra(ACTION, -1);
	   int layout_id = R.layout.pancake_bowl;
	   switch (action_id) {
	   case R.id.frying_action:
		   layout_id = R.layout.pancake_frying;
		   break;
	   case R.id.butter_action:
		   layout_id = R.layout.pancake_melting;
		   break;
	   }
	   // The layout must be inflated here before the findViewById calls below can find the ad
	   // views.
	   super.onCreate(savedInstanceState, layout_id);
	   ((Button)findViewById(R.id.home)).setOnClickListener(this);
	   
	   adView = (RentavikView) findViewById(R.id.adZone_100102);
	   // Kept paused until onResume requests an ad and didLoad posts mShowRentavikAd.
	   adView.setPaused(true);
	   adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
	   adView.setRentavikViewId("03");
	   adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
	   adView.setRentavikAdListener(this);
	   
	   TapjoyConnect.getTapjoyConnectInstance(this);
	   adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
	}
	
	/**
	 * Each known id builds its own animator and zone. An unknown id returns early, so no animation
	 * starts and onAnimatorDone never closes the screen.
	 */
	protected void onStart() {
		String adZoneId;
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
		switch (action_id) {
		case R.id.mixing_action:
			animator = new MixingAnimator(this, Sounds.MIXING_BOWL,
					R.drawable.mixing_bowl);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.butter_action:
			animator = new MeltingAnimator(this, Sounds.FRYING,
					R.drawable.butter_pan, R.drawable.butter_melt, R.drawable.butter_melted);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.batter_action:
			animator = new PourAnimator(this, Sounds.BATTER_POUR, R.drawable.batter_pouring);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.frying_action:
			animator = new PancakeFryingAnimator(this, Sounds.FRYING,
					R.drawable.pancake_pan, R.drawable.flip_cake_1, R.drawable.flip_cake_2);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.egg:
			animator = new CrackAnimator(this, Sounds.EGG_CRACK, Sounds.EGG_CRACK_DROP, R.drawable.egg);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.milk:
			animator = new PourAnimator(this, Sounds.FLUID_POUR, R.drawable.milk_pouring);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.flour:
			animator = new PourAnimator(this, Sounds.POWDER_POUR, R.drawable.flour_pouring);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.powder:
			animator = new PourAnimator(this, Sounds.POWDER_POUR, R.drawable.powder_pouring);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		case R.id.butter:
			animator = new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.butter_slicing);
			adZoneId = "YOUR_RENTAVIK_ZONE_ID";
			break;
		default:
			return;
		}
		
		adView.setZoneId(adZoneId);
		// Registers this activity as the done listener, so the animator's end reaches
		// onAnimatorDone with this action id.
		animator.set_action_id(action_id).set_on_done(this);
		animator.animate();
	}
	
	@Override
	public void onAnimatorDone(int action_id)
	{
		super.onAnimatorDone(action_id);
		// The result is set before finish so the calling activity receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * The fullscreen flag is applied 1000 ms later through mHandler. The flags are cleared so that
	 * updateResultsInUi empties the JumpTap container and the next Rentavik failure can start
	 * JumpTap again. The Rentavik view stays paused until didLoad posts mShowRentavikAd.
	 */
	@Override
	protected void onResume() {
		FlurryAgent.onPageView();
		// Hide the status bar to get more space
		mHandler.postDelayed(new Runnable() {
			public void run() {
				PancakesBowlBaseActivity.this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
			}
		}, 1000);
		
		 // Reset the 3rd party ad state
		synchronized (this) {
			showing3rdPartyAd = false;
			try3rdParty = false;
		}
		
		 updateResultsInUi();
		 
		 // Request the ad from Rentavik
		 adView.setPaused(true);
		 adView.sendRequestForAd();
		 super.onResume();
	}
	
	@Override
	public void onPause() {
		// Keeps the Rentavik view from refreshing while the screen is not in front.
		adView.setPaused(true);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	@Override
	public void attemptingToLoad(String adNetworkName) {
	}

	@Override
	public void startRequestToServer() {
	}
	@Override
	public void finishRequestToServer() {
	}
	@Override
	public void requestThrottled(int secsUntilRequestCanBeSent) {
	}
	/**
	 * adFilled is not read, so any load report counts. Trace: JumpTap shown and try3rdParty false
	 * leads to initializeJumpTapAd(0), which clears showing3rdPartyAd and queues mUpdateResults
	 * ahead of mShowRentavikAd, so the container is emptied before Rentavik is shown.
	 */
	@Override
	public void didLoad(String adNetworkName, boolean adFilled) {
		synchronized(PancakesBowlBaseActivity.this)
		{	

			// A Rentavik ad that loads while a JumpTap ad is shown and no fallback is pending
			// removes the JumpTap view. While try3rdParty is set, Rentavik loads are ignored.
			if( showing3rdPartyAd  )
			{
				if( try3rdParty == false )
				{
					initializeJumpTapAd( 0 );
				}
			}
			if( try3rdParty == false )
			{
					mHandler.post(mShowRentavikAd);
			}
		}
	}
	@Override
	public void didPrecacheAd(String adNetworkName) {
	}
	/**
	 * Only the first failure per cycle starts JumpTap, with AD_REFRESH_RATE as its refresh period.
	 * Setting try3rdParty then blocks further failures and Rentavik loads until onNoAdFound or
	 * onResume clears it.
	 */
	@Override
	public void failedToDisplayAds() {
		synchronized(PancakesBowlBaseActivity.this)
		{	
			if( try3rdParty == false )
			{
				initializeJumpTapAd( Constants.AD_REFRESH_RATE );
				 mHandler.post(mShow3rdParty);
				 try3rdParty = true;
			}
		}
	}
	@Override
	public void failedToLoad(String adNetworkName) {
		// A load failure is handled the same as a display failure.
		failedToDisplayAds();
	}
	@Override
	public void adNetworkWasClicked(String adNetworkName) {
	}
	@Override
	public void adNetworkDismissFullScreen(String adNetworkName) {
	}
	@Override
	public void adNetworkPresentFullScreen(String adNetworkName) {
	}
	
	
	/**
	 * A period of 0 removes the JumpTap banner, and any other value builds a new widget that
	 * refreshes at that period. Callers already hold the monitor, and Java monitors are reentrant,
	 * so this nested lock does not block.
	 */
	private void initializeJumpTapAd( int period )
	{
		// Initialize the ad widget
		synchronized(PancakesBowlBaseActivity.this)
		{	
			if( period == 0 )
			{
					showing3rdPartyAd = false;
					/* Post data to the main thread to update the result */
					mHandler.post(mUpdateResults);
			}
			else
			{
				// Set before the view exists so that mUpdateResults, running later on the UI
				// thread, adds the new jtAdView.
				showing3rdPartyAd = true;
				JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
				jtSettings.setPublisherId(this.getString(R.string.jumptapLib_publisherId));
				jtSettings.setSpotId(this.getString(R.string.jumptapLib_spotId));
				jtSettings.setSiteId(this.getString(R.string.jumptapLib_siteId));
				jtSettings.setRefreshPeriod(period);
				
				try {
					PackageManager manager = this.getApplicationContext().getPackageManager();
					PackageInfo info = manager.getPackageInfo( this.getApplicationContext().getPackageName(), 0);
					// The application id sent is the device build's Build.ID, and the version is
					// this package's versionName.
					jtSettings.setApplicationId(Build.ID);
					jtSettings.setApplicationVersion(info.versionName);
					
					jtAdView = new JtAdView(this, jtSettings);
				    
					 mHandler.post(mUpdateResults);

					jtAdView.setAdViewListener(this);
				} catch ( Exception e) {
					// If the package lookup or widget setup throws, Rentavik is asked again
					// instead.
					adView.setPaused(false);
					adView.sendRequestForAd();
				}
			}
		}
	}
	
	/**
	 * showing3rdPartyAd means the JumpTap view belongs in the container. try3rdParty means a
	 * JumpTap fallback is under way and Rentavik loads are ignored. Both are read and written only
	 * under the activity's monitor.
	 */
	protected boolean showing3rdPartyAd;
	protected boolean try3rdParty;
	
	  /**
	   * A new JumpTap ad pauses and hides Rentavik through mShow3rdParty.
	   */
	  @Override
      public void onNewAd(JtAdView jtAdWidget , int widgetId, String responseContent) {
		  synchronized(PancakesBowlBaseActivity.this)
		  {	
			  showing3rdPartyAd = true;
			 /* Post data to the main thread to update the result */
			 mHandler.post(mShow3rdParty);
		  }
      }
	@Override
	  public void onFocusChange ( JtAdView jtAdWidget , int widgetId, boolean hasFocus) {
	  }
	    /**
	     * Invoked when an ad fails to download.
	     */
	  @Override
	    public void onAdError(JtAdView jtAdWidget , int widgetId, int errorCode) {
		  // Download errors go through the same path as an empty response.
		  onNoAdFound(jtAdWidget,widgetId);
	    }
	    /**
	     * Invoked when the interstitial is dismissed.
	     */ 
	  @Override
	    public void onInterstitialDismissed(JtAdView jtAdWidget ,int widgetId) {
	    }

	  /**
	   * Hands the slot back to Rentavik. The emptied container stays visible until a Rentavik load
	   * posts mShowRentavikAd.
	   */
	  @Override
	    public void onNoAdFound(JtAdView jtAdWidget, int widgetId) {
		  synchronized(PancakesBowlBaseActivity.this)
		  {
			  showing3rdPartyAd = false;
			  // Clearing try3rdParty lets a later Rentavik failure try JumpTap again.
			  try3rdParty = false;
			  mHandler.post(mUpdateResults);
			  // Let Rentavik try again for an ad
			  adView.setPaused(false);
			  adView.sendRequestForAd();
		  }
	    }
}
