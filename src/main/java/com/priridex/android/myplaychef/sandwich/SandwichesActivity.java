/*
 * Builds a sandwich from ingredient menus: each menu item runs an animation, and when it ends the
 * ingredient's image is drawn into one shared bitmap that an ImageView shows, while condiments are
 * drawn as soon as the squeeze begins. Done caps the stack with the last bread picked and hands
 * the view to Creation. The ad slot is driven by two flags, showing3rdPartyAd and try3rdParty,
 * which onResume and the ad callbacks read and write under the activity's lock. Visible changes
 * are made only by Runnables posted to the handler, so callbacks from other threads never touch
 * views directly.
 */
package com.priridex.android.myplaychef.sandwich;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.Constants;
import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.MakeThingBaseActivity;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.DragAnimator;
import com.priridex.android.myplaychef.animators.PushAnimator;
import com.priridex.android.myplaychef.animators.SlicingAnimator;
import com.priridex.android.myplaychef.animators.TearingAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.utils.controls.ShortToast;
import com.priridex.utils.controls.StackedThingDraw;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.flurry.android.FlurryAgent;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;

/**
 * Sandwich builder. Each finished ingredient animation stacks an image in sandwich; condiments
 * stack when the squeeze starts. The ad slot shows Rentavik and falls back to a JumpTap view in
 * adLinearLayout when Rentavik fails.
 */
public class SandwichesActivity extends MakeThingBaseActivity implements PushAnimator.Listener,
                                                                         IRentavikAdListener,
                                                                         JtAdViewListener
{
    /**
     * Owns the bitmap that sandwich_view displays; addIngredient and addIngredientZoom draw into
     * it, and isFull decides when check_weight closes the menus.
     */
    StackedThingDraw sandwich;
    ImageView sandwich_view;
    /**
     * Set to every bread picked. render_creation adds this bread again when the last step was not
     * a bread. 0 until a bread is picked.
     */
    private int bottomBreadTypeId;
    /**
     * Set to every finished action, including condiments.
     */
    private int topMostIngredientId;

    /**
     * Made anew each time initializeJumpTapAd gets a nonzero period; updateResultsInUi puts it in
     * adLinearLayout only while showing3rdPartyAd is set.
     */
    JtAdView jtAdView;

    // Ad callbacks post these rather than touching views directly.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The second layout is the top bar that holds the ingredient menus hidden later by
        // check_weight.
        super.onCreate(savedInstanceState, R.layout.sandwiches, R.layout.sandwiches_top_bar);

        // The ad view starts paused; onResume sends the first request.
        adView.setPaused(true);
        adView.setPublisherId("YOUR_RENTAVIK_PUBLISHER_ID");
        adView.setRentavikViewId("23");
        // The same AD_REFRESH_RATE constant becomes the JumpTap refresh period when
        // failedToDisplayAds starts the fallback.
        adView.setDefaultSessionLife(Constants.AD_REFRESH_RATE);
        adView.setZoneId(Constants.ADZONE_SWICH_BUILD_VIEW);
        // Routes didLoad, failedToLoad and failedToDisplayAds back to this activity, which
        // switches the slot between the two networks.
        adView.setRentavikAdListener(this);

        sandwich_view = (ImageView) findViewById(R.id.sandwich);
        // The drawing surface must exist before the next line, which shows its bitmap in the view.
        sandwich = new StackedThingDraw(this);
        // Later additions draw into this same bitmap, so adding only needs invalidate().
        sandwich_view.setImageBitmap(sandwich.getBitmap());

        // Ingredient ids also serve as action ids in onAnimatorDone.
        super.add_menu_ingredients(R.layout.sandwiches_breads, R.id.bread, R.string.bread, new Ingredient[] {
            new Ingredient(R.id.wheat, R.string.wheat,
                new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.wheat_slicing),
                R.drawable.final_wheat),
            new Ingredient(R.id.white, R.string.white,
                new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.white_slicing),
                R.drawable.final_white),
            new Ingredient(R.id.pumpernickel, R.string.pumpernickel,
                new SlicingAnimator(this, Sounds.CUT_BREAD, R.drawable.pumpernickel_slicing),
                R.drawable.final_pumpernickel),
        });
        // Meats and cheeses pass 0 where the other animators pass a Sounds constant.
        super.add_menu_ingredients(R.layout.sandwiches_meats, R.id.meat, R.string.meat, new Ingredient[] {
            new Ingredient(R.id.ham, R.string.ham,
                new DragAnimator(this, 0, R.drawable.final_ham),
                R.drawable.final_ham),
            new Ingredient(R.id.turkey, R.string.turkey,
                new DragAnimator(this, 0, R.drawable.final_turkey),
                R.drawable.final_turkey),
            new Ingredient(R.id.bologna, R.string.bologna,
                new DragAnimator(this, 0, R.drawable.final_bologna),
                R.drawable.final_bologna),
            new Ingredient(R.id.bacon, R.string.bacon,
                new DragAnimator(this, 0, R.drawable.final_bacon),
                R.drawable.final_bacon),
        });
        super.add_menu_ingredients(R.layout.sandwiches_cheese, R.id.cheese, R.string.cheese, new Ingredient[] {
            new Ingredient(R.id.american, R.string.american,
                new DragAnimator(this, 0, R.drawable.final_american),
                R.drawable.final_american),
            new Ingredient(R.id.cheddar, R.string.cheddar,
                new DragAnimator(this, 0, R.drawable.final_cheddar),
                R.drawable.final_cheddar),
            new Ingredient(R.id.swiss, R.string.swiss,
                new DragAnimator(this, 0, R.drawable.final_swiss),
                R.drawable.final_swiss),
        });
        // The bottle drawables must be LevelListDrawables (PushAnimator casts them).
        super.add_menu_ingredients(R.layout.sandwiches_condiments, R.id.condiments, R.string.condiments, new Ingredient[] {
            new Ingredient(R.id.ketchup, R.string.ketchup,
                new PushAnimator(this, Sounds.BOTTLE, R.drawable.ketchup, R.drawable.final_ketchup, this),
                R.drawable.final_ketchup),
            new Ingredient(R.id.mayo, R.string.mayo,
                new PushAnimator(this, Sounds.BOTTLE, R.drawable.mayo, R.drawable.final_mayo, this),
                R.drawable.final_mayo),
            new Ingredient(R.id.mustard, R.string.mustard,
                new PushAnimator(this, Sounds.BOTTLE, R.drawable.mustard, R.drawable.final_mustard, this),
                R.drawable.final_mustard),
        });
        // Veggies mix two animator kinds: lettuce is torn from a head, the rest are sliced.
        super.add_menu_ingredients(R.layout.sandwiches_veggies, R.id.veggies, R.string.veggies, new Ingredient[] {
            new Ingredient(R.id.lettuce, R.string.lettuce,
                new TearingAnimator(this, Sounds.LETTUCE, R.drawable.lettuce_head,
                    R.drawable.lettuce_leaf, R.drawable.lettuce_leaf_pinched),
                R.drawable.final_lettuce),
            new Ingredient(R.id.tomato, R.string.tomato,
                new SlicingAnimator(this, Sounds.CHOP, R.drawable.tomato_slicing),
                R.drawable.final_tomato),
            new Ingredient(R.id.onion, R.string.onion,
                new SlicingAnimator(this, Sounds.CHOP, R.drawable.onion_slicing),
                R.drawable.final_onion),
            new Ingredient(R.id.pickle, R.string.pickle,
                new SlicingAnimator(this, Sounds.CHOP, R.drawable.pickle_slicing),
                R.drawable.final_pickle),
        });

        // Done stays off until the first animation finishes, because onAnimatorDone is the only
        // place here that turns it on.
        enable_done(false);
    }

    @Override
    public void onAnimatorDone(int action_id) {
        // Runs for every finished animation, condiments included, so any one step is enough to
        // allow Done.
        enable_done(true);

        switch (action_id) {
        case R.id.wheat:
        case R.id.white:
        case R.id.pumpernickel:
            // The bread is drawn first and only then remembered, so render_creation knows which
            // bread to repeat on top.
            addIngredientToSandwich(action_id);
            bottomBreadTypeId = action_id;
            break;
        // Condiments were stacked in onPushStarted.
        case R.id.ketchup:
        case R.id.mayo:
        case R.id.mustard:
            break;
        default:
            addIngredientToSandwich(action_id);
            break;
        }

        // Recorded after the switch for every action, so render_creation can tell whether the
        // stack already ends in a bread.
        topMostIngredientId = action_id;

        // The base class is told only after this screen has stacked the ingredient.
        super.onAnimatorDone(action_id);
    }

    private void addIngredientToSandwich(int ingredient_id) {
        // Looks the Ingredient up by the same id that add_menu_ingredients registered, which is
        // why ingredient ids double as action ids.
        sandwich.addIngredient(getIngredients().get(ingredient_id));
        // The bitmap was changed in place, so the view only needs to redraw.
        sandwich_view.invalidate();
        check_weight();
    }

    @Override
    public void onPushStarted(int drawable_id) {
        // Condiments are drawn here, at the start of the squeeze, using the final drawable passed
        // to PushAnimator; onAnimatorDone therefore skips them.
        sandwich.addIngredientZoom(drawable_id, sandwich_view);
        check_weight();
    }

    /**
     * Runs after every addition. A full stack shows the toast and hides the five top bar items.
     */
    private void check_weight() {
        // Checked after every addition, including the closing bread from render_creation, so the
        // toast can also appear on Done.
        if (sandwich.isFull()) {
            ShortToast.show(this, R.string.sandwich_to_height);
            for (int i = 0; i < 5; ++i) {
                // Indexes 0 to 4 cover the five top bar items, so no further ingredient can be
                // picked.
                hide_top_menu_item(i);
            }
        }
    }

    /**
     * Example: wheat, ham, cheddar, Done stacks the wheat again on top. Wheat, ham, white, Done
     * adds nothing, since a bread is already last.
     */
    @Override
    protected Creation render_creation() {
        // With no bread picked, bottomBreadTypeId is 0 and nothing is added; the closing bread
        // goes through addIngredientToSandwich, so it is counted by check_weight like any other
        // layer.
        if (0 != bottomBreadTypeId && topMostIngredientId != bottomBreadTypeId) {
            addIngredientToSandwich(bottomBreadTypeId);
        }
        // The closing bread is already drawn into the bitmap, so the captured view includes it.
        return Creation.make_creation(this, Creation.Type.Sandwich, findViewById(R.id.sandwich));
    }

    @Override
    protected void onStart() {
        // The Flurry session is opened before super.onStart and closed in onStop before
        // super.onStop, so the two calls stay paired.
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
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
        // The flags are reset under the same lock the ad callbacks use, so a callback cannot see
        // one flag cleared and the other not.
        synchronized (this) {
            showing3rdPartyAd = false;
            try3rdParty = false;
        }
        // With showing3rdPartyAd now false, this empties adLinearLayout, dropping any JumpTap view
        // from the last cycle.
        updateResultsInUi();
        adView.setPaused(true);
        // The request is sent while the view is paused; showRentavikAdsInUi unpauses it once
        // didLoad posts mShowRentavikAd.
        adView.sendRequestForAd();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing here stops Rentavik refreshes while hidden; onResume sends the next request.
        adView.setPaused(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the view still belongs to a live activity.
        adView.destroy();
        super.onDestroy();
    }

    private void showRentavikAdsInUi() {
        // Unpaused and visible together, with the fallback container hidden, so only one ad view
        // shows at a time.
        adView.setPaused(false);
        adLinearLayout.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
    }

    private void show3rdPartyAdsInUi() {
        // The exact reverse of showRentavikAdsInUi: Rentavik is paused and hidden, and only the
        // fallback container shows.
        adView.setPaused(true);
        adView.setVisibility(View.GONE);
        adLinearLayout.setVisibility(View.VISIBLE);
    }

    private void updateResultsInUi() {
        // Clearing first means repeated calls never add jtAdView twice; the container ends holding
        // either jtAdView or nothing.
        adLinearLayout.removeAllViews();
        synchronized (this) {
            if (showing3rdPartyAd) {
                adLinearLayout.addView(jtAdView);
            }
        }
    }

    // A refreshAdPeriod of 0 drops the 3rd party ad
    private void initializeJumpTapAd(int refreshAdPeriod) {
        synchronized (this) {
            if (refreshAdPeriod == 0) {
                showing3rdPartyAd = false;
                getHandler().post(mUpdateResults);
            } else {
                // The flag is set before the view is built, so a later updateResultsInUi adds the
                // new view.
                showing3rdPartyAd = true;
                JtAdWidgetSettings jtSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
                jtSettings.setPublisherId(getString(R.string.jumptapLib_publisherId));
                jtSettings.setSpotId(getString(R.string.jumptapLib_spotId));
                jtSettings.setSiteId(getString(R.string.jumptapLib_siteId));
                jtSettings.setRefreshPeriod(refreshAdPeriod);
                try {
                    // Supplies the version name for the widget settings; the build id from
                    // Build.ID is used as the application id.
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    jtSettings.setApplicationId(Build.ID);
                    jtSettings.setApplicationVersion(info.versionName);
                    jtAdView = new JtAdView(this, jtSettings);
                    // Adding the view is posted to the UI thread, and the listener is attached
                    // after that, so callbacks report on the view that is shown.
                    getHandler().post(mUpdateResults);
                    jtAdView.setAdViewListener(this);
                } catch (Exception e) {
                    // Any exception while building the JumpTap settings or view falls back to
                    // Rentavik by unpausing it and requesting a new ad.
                    adView.setPaused(false);
                    adView.sendRequestForAd();
                }
            }
        }
    }

    // JumpTap handlers - implementation of JtAdViewListener interface
    public void onAdError(JtAdView jtAdView, int id, int errorCode) {
        // An error is handled exactly like an empty answer: back to Rentavik with a fresh request.
        onNoAdFound(jtAdView, id);
    }

    /**
     * Focus and interstitial events do not change which ad view shows.
     */
    public void onFocusChange(JtAdView jtAdView, int id, boolean isAdWidgetInFocus) {
    }

    public void onInterstitialDismissed(JtAdView jtAdView, int id) {
    }

    public void onNewAd(JtAdView jtAdView, int id, String adType) {
        synchronized (this) {
            // Every new JumpTap ad sets the flag again and posts the fallback layout, even if that
            // layout is already showing.
            showing3rdPartyAd = true;
            getHandler().post(mShow3rdParty);
        }
    }

    public void onNoAdFound(JtAdView jtAdView, int id) {
        // Removes the JumpTap view, shows Rentavik and requests a new ad.
        synchronized (this) {
            showing3rdPartyAd = false;
            // Clearing try3rdParty lets the next failedToDisplayAds start JumpTap again.
            try3rdParty = false;
            getHandler().post(mUpdateResults);
            getHandler().post(mShowRentavikAd);
            adView.setPaused(false);
            adView.sendRequestForAd();
        }
    }

    // Rentavik handlers - implementation of IRentavikAdListener interface
    public void adNetworkDismissFullScreen(String adNetworkName) {
    }

    /**
     * Only didLoad, failedToLoad and failedToDisplayAds change which view shows; this and the
     * other empty Rentavik callbacks do nothing.
     */
    public void adNetworkPresentFullScreen(String adNetworkName) {
    }

    public void adNetworkWasClicked(String adNetworkName) {
    }

    public void attemptingToLoad(String adNetworkName) {
    }

    public void didLoad(String adNetworkName, boolean adFilled) {
        // Drops a JumpTap view left from an earlier cycle; Rentavik shows unless a fallback is in
        // progress.
        synchronized (this) {
            // Both checks hold the same lock as failedToDisplayAds, so a load and a failure cannot
            // interleave between them.
            if (showing3rdPartyAd && !try3rdParty) {
                initializeJumpTapAd(0);
            }
            if (!try3rdParty) {
                getHandler().post(mShowRentavikAd);
            }
        }
    }

    public void didPrecacheAd(String adNetworkName) {
    }

    public void failedToDisplayAds() {
        // Only the first failure of a cycle starts JumpTap.
        synchronized (this) {
            // For example, if failedToLoad fires twice in one cycle, the first call sets
            // try3rdParty, shows the fallback container and builds the JumpTap view; the second
            // finds the flag set and does nothing until onResume or onNoAdFound clears it.
            if (!try3rdParty) {
                try3rdParty = true;
                getHandler().post(mShow3rdParty);
                initializeJumpTapAd(Constants.AD_REFRESH_RATE);
            }
        }
    }

    public void failedToLoad(String adNetworkName) {
        // A load failure takes the same path as a display failure.
        failedToDisplayAds();
    }

    public void finishRequestToServer() {
    }

    /**
     * A throttled request changes no flag, so whichever view is showing stays.
     */
    public void requestThrottled(int secsUntilRequestCanBeSent) {
    }

    public void startRequestToServer() {
    }
}
