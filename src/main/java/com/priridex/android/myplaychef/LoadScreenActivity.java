package com.priridex.android.myplaychef;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.controls.DefaultButton;
import com.priridex.utils.screen.FullScreenActivity;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Title screen. It shows a Rentavik ad in adView and falls back to JumpTap, shown in
 * adLinearLayout, when Rentavik fails. The show methods make only one of the two visible.
 */
public class LoadScreenActivity extends FullScreenActivity implements IRentavikAdListener, JtAdViewListener
{
   private static final boolean DEBUG = false;

   protected static final int REQUEST_CODE_HOME = 100;

   /**
    * True while a JumpTap view should be placed in adLinearLayout. Ad callbacks read and write it
    * under synchronized (this).
    */
   protected boolean showing3rdPartyAd;

   /**
    * Set once a Rentavik failure has switched to JumpTap. It blocks further switches and makes
    * didLoad ignore Rentavik until onResume or onNoAdFound clears it.
    */
   protected boolean try3rdParty;
   /**
    * Rentavik Ad View
    */
   RentavikView adView;

   /**
    * JumpTap Ad View.
    */
   JtAdView jtAdView;

   /**
    * Layout to contain and display all the ads.
    */
   LinearLayout adLinearLayout;

   Button get_cooking_button = null;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      TapjoyLog.enableLogging(false);

      TapjoyConnect.getTapjoyConnectInstance(this);

      setContentView(R.layout.load_screen);

      adView = (RentavikView) findViewById(R.id.adZone_100101);
      // Stays paused until a Rentavik ad is actually shown. onResume also requests while paused.
      adView.setPaused(true);
      adView.setPublisherId(Constants.RENTAVIK_API_KEY);
      adView.setZoneId(Constants.ADZONE_TITLE_SCREEN);
      adView.setRentavikViewId("01");
      adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
      adView.setRentavikAdListener(this);

      adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);

      get_cooking_button = ((Button) findViewById(R.id.start_button));
      DefaultButton.setup(this, get_cooking_button);

      get_cooking_button.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            // Flurry: Tapped on myplay chef get cooking button
            Map<String, String> flurryMap = new HashMap<String, String>();
            flurryMap.put("button_tapped", "myplay chef get cooking button tapped");
            FlurryAgent.onEvent(Constants.FLURRY_NEW_VIEW, flurryMap);

            // The result comes back to onActivityResult under REQUEST_CODE_HOME.
            startActivityForResult(new Intent(getBaseContext(), SelectDishActivity.class), REQUEST_CODE_HOME);
         }
      });

      // DBHelper is initialized here. CreateChefActivity later reaches it only through
      // DBHelper.get().
      DBHelper.init(getBaseContext()).users();
      Sounds.init(getBaseContext());
      SoundLoop.get().init(this);
   }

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
    * Clears the layout and re-adds jtAdView only when showing3rdPartyAd is set. It touches views,
    * so callbacks post it through mHandler.
    */
   private void updateResultsInUi()
   {
      // Remove all views before adding a newer ad view
      adLinearLayout.removeAllViews();

      // Show an ad, if one is provided
      synchronized (this) {
         if (showing3rdPartyAd) {
            adLinearLayout.addView(jtAdView);
         }
      }
   }

   /**
    * Starts JumpTap ads refreshing every given number of seconds, or stops them when it is 0.
    * 
    * @param secs
    */
   private void initializeJumpTapAd(int secs)
   {
      synchronized (this) {
         // A value of 0 stops JumpTap by clearing the flag and posting a layout refresh, which
         // removes the view.
         if (secs == 0) {
            showing3rdPartyAd = false;
            mHandler.post(mUpdateResults);
         }
         else {
            showing3rdPartyAd = true;
            JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
            // Make sure add your application's publisher and spot ids in your strings.xml file.
            jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
            jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
            jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
            jtSettings.setRefreshPeriod(secs);

            try {
               PackageManager pm = getApplicationContext().getPackageManager();
               PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);

               jtSettings.setApplicationId(Build.ID);
               jtSettings.setApplicationVersion(pi.versionName);

               jtAdView = new JtAdView(this, jtSettings);
               mHandler.post(mUpdateResults);
               jtAdView.setAdViewListener(this);
            }
            catch (Exception e) {
               adView.setPaused(false);
               adView.sendRequestForAd();
            }
         }
      }
   }

   /**
    * Created with the activity on the main thread, so every runnable posted to it runs there.
    */
   final Handler mHandler = new Handler();

   // Refreshes the ad layout on the UI thread
   final Runnable mUpdateResults = new Runnable() {
      @Override
      public void run()
      {
         updateResultsInUi();
      }
   };

   // Shows the third party ads on the UI thread
   final Runnable mShow3rdParty = new Runnable() {
      @Override
      public void run()
      {
         show3rdPartyAdsInUi();
      }
   };

   // Shows the Rentavik ads on the UI thread
   final Runnable mShowRentavikAd = new Runnable() {
      @Override
      public void run()
      {
         showRentavikAdsInUi();
      }
   };

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Any return from the dish flow under this code finishes the title screen instead of showing
      // it again.
      if (REQUEST_CODE_HOME == requestCode) {
         finish();
      }
      else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   protected void onBack()
   {
      finish();
      super.onBack();
   }

   // Flurry Hooks:
   @Override
protected void onStart()
   {
      FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
      super.onStart();
   }

   // Flurry Hooks:
   @Override
protected void onStop()
   {
      FlurryAgent.onEndSession(this);
      super.onStop();
   }

   @Override
   protected void onResume()
   {
      FlurryAgent.onPageView();

      mHandler.postDelayed(new Runnable() {

         @Override
         public void run()
         {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

         }
      }, 1000);
      // Each resume starts over with Rentavik: both flags are cleared, any JumpTap view is removed,
      // and a fresh request is sent.
      synchronized (this) {
         showing3rdPartyAd = false;
         try3rdParty = false;
      }
      updateResultsInUi();
      adView.setPaused(true);
      adView.sendRequestForAd();
      super.onResume();
   }

   @Override
   public void onPause()
   {
      adView.setPaused(true);
      super.onPause();
   }

   @Override
   public void onDestroy()
   {
      // Releases the Rentavik view along with the activity.
      adView.destroy();
      super.onDestroy();
   }

   /*******************
    * Jump Tap Stuff *
    *******************/

   @Override
   public void onAdError(JtAdView widget, int widgetId, int errorCode)
   {
      // A JumpTap error is handled exactly like having no ad.
      onNoAdFound(widget, widgetId);
   }

   @Override
   public void onFocusChange(JtAdView widget, int id, boolean hasFocus)
   {
   }

   @Override
   public void onInterstitialDismissed(JtAdView widget, int id)
   {
   }

   @Override
   public void onNewAd(JtAdView widget, int widgetId, String responseContent)
   {
      synchronized (this) {
         showing3rdPartyAd = true;
         mHandler.post(mShow3rdParty);
      }
   }

   @Override
   public void onNoAdFound(JtAdView widget, int widgetId)
   {
      synchronized (this) {
         // Clearing both flags lets a later Rentavik failure try JumpTap again. Meanwhile Rentavik
         // is unpaused and asked for a new ad.
         showing3rdPartyAd = false;
         try3rdParty = false;
         mHandler.post(mUpdateResults);
         adView.setPaused(false);
         adView.sendRequestForAd();
      }
   }

   /*****************
    * Rentavik Stuff *
    *****************/

   @Override
   public void adNetworkDismissFullScreen(String adNetworkName)
   {
   }

   @Override
   public void adNetworkPresentFullScreen(String adNetworkName)
   {
   }

   @Override
   public void adNetworkWasClicked(String adNetworkName)
   {
   }

   @Override
   public void attemptingToLoad(String adNetworkName)
   {
   }

   @Override
   public void didLoad(String adNetworkName, boolean adFilled)
   {
      synchronized (this) {
         // A Rentavik load stops any JumpTap view and shows Rentavik, but only if no switch to
         // JumpTap is in progress. adFilled is not checked.
         if (showing3rdPartyAd && !try3rdParty) {
            initializeJumpTapAd(0);
         }
         if (!try3rdParty) {
            mHandler.post(mShowRentavikAd);
         }
      }
   }

   @Override
   public void didPrecacheAd(String adNetworkName)
   {
   }

   @Override
   public void failedToDisplayAds()
   {
      synchronized (this) {
         // The switch to JumpTap runs at most once until the flags are reset. try3rdParty is set
         // last, after JumpTap is started.
         if (!try3rdParty) {
            initializeJumpTapAd(Constants.AD_REFRESH_RATE);
            mHandler.post(mShow3rdParty);
            try3rdParty = true;
         }
      }
   }

   @Override
   public void failedToLoad(String adNetworkName)
   {
      // A load failure takes the same fallback path as a display failure.
      failedToDisplayAds();
   }

   @Override
   public void finishRequestToServer()
   {
   }

   @Override
   public void requestThrottled(int secsUntillRequestCanBeSent)
   {
   }

   @Override
   public void startRequestToServer()
   {
   }
}
