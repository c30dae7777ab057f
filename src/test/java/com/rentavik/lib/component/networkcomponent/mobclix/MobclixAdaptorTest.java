/*
 * Checks the Mobclix adaptor and its lifecycle adaptors. Parameters pick the banner class from
 * height and width, or an interstitial, and missing ids are refused. Banner listener callbacks
 * reach the shared recording listener. A load cancels the banner that loaded rather than the
 * adaptor's current one. Every adaptor in a test reports into the same `calls` list, so the
 * expected strings follow the exact order of the steps.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import static com.rentavik.lib.component.Calls.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.mobclix.android.sdk.*;
import com.rentavik.lib.component.*;

import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MobclixAdaptorTest {
    /**
     * Shared by all adaptors and fake banners in one test, so its order spans all of them.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Each call builds a fresh activity and adaptor and checks the given parameters. A missing
     * required id throws from here.
     */
    private MobclixAdaptor adaptor(Object... keysAndValues) {
        MobclixAdaptor adaptor = new MobclixAdaptor(Robolectric.setupActivity(Activity.class), "01");
        adaptor.setAdaptorListener(record(IRentavikAdaptorListener.class, calls));
        adaptor.checkParameters(params(keysAndValues));
        return adaptor;
    }

    @Test
    public void servesTheChosenBannerWithItsIdOrAnInterstitialAndRefusesMissingIds() throws Exception {
        // Height 250 with width 300 yields the IAB rectangle banner class.
        MobclixAdView banner = (MobclixAdView) adaptor("MCApplicationId", "app", "adHeight", "250", "adWidth", "300").getNewAd();
        assertTrue(banner instanceof MobclixIABRectangleMAdView);
        // The application id is stored in the Mobclix singleton, not on the adaptor.
        assertEquals("app", field(Mobclix.getInstance(), "applicationId"));
        // The first listener registered on the banner is the adaptor's own.
        MobclixAdViewListener listener = (MobclixAdViewListener) ((List<?>) field(banner, "listeners")).get(0);
        listener.onSuccessfulLoad(banner);
        listener.onFailedLoad(banner, 5);
        listener.onAdClick(banner);
        // Height 250 with width 320 selects the XL banner instead, so both dimensions decide the
        // class.
        assertTrue(adaptor("MCApplicationId", "app", "adHeight", "250", "adWidth", "320").getNewAd() instanceof MobclixMMABannerXLAdView);
        MobclixAdaptor interstitial = adaptor("MCApplicationId", "app", "isInterstitial", "TRUE");
        // An interstitial adaptor builds no view. Its load is reported only after precache and
        // show, as the final `didLoad mobclix true`.
        assertNull(interstitial.getNewAd());
        interstitial.precacheInterstitialAd();
        interstitial.showPrecachedInterstitialAd();
        assertEquals("[didLoad mobclix false, failedToLoad mobclix false , adWasClicked mobclix false, didLoad mobclix true]",
                calls.toString());
        // The first set lacks the application id and the second lacks the height; both must throw.
        for (Object[] params : new Object[][] {{"adHeight", "50", "adWidth", "320"}, {"MCApplicationId", "app", "adWidth", "320"}}) {
            try {
                adaptor(params);
                fail("taken without a required id");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** A banner that records its cancelAd. */
    private MobclixAdView banner(final String name) {
        // The override stands in for the real cancel, so the test sees which banner was cancelled.
        return new MobclixAdView(RuntimeEnvironment.getApplication()) {
            public void cancelAd() {
                calls.add("cancelAd " + name);
            }
        };
    }

    @Test
    public void theLoadedBannerIsCancelledAndNotANewerOneStillLoading() throws Exception {
        MobclixAdaptor adaptor = adaptor("MCApplicationId", "app", "adHeight", "50", "adWidth", "320");
        MobclixAdViewListener listener = (MobclixAdViewListener) ((List<?>) field(adaptor.getNewAd(), "listeners")).get(0);
        // The adaptor's current banner is replaced before the load event arrives, mimicking a
        // newer banner that is still loading.
        adaptor.mBanner = banner("newer");
        listener.onSuccessfulLoad(banner("loaded"));
        // Only the banner passed to the callback is cancelled; the current one in `mBanner` is
        // left alone.
        assertEquals("[cancelAd loaded, didLoad mobclix false]", calls.toString());
    }

    @Test
    public void lifecycleAdaptorsRouteTheErrorCodeAndBannerOnesAreAllEqual() {
        MobclixAdViewListener banner = record(MobclixAdViewListener.class, calls);
        // The banner lifecycle adaptor passes -1 on, not the received code 5, while the
        // interstitial one below passes 5 through.
        new MobclixLifecycleAdaptor(banner, "01").onFailedLoad(null, 5);
        MobclixInterstitialLifecycleAdaptor interstitial = new MobclixInterstitialLifecycleAdaptor(
                record(MobclixFullScreenAdViewListener.class, calls), "01");
        interstitial.onFailedLoad(null, 5);
        interstitial.onFinishLoad(null);
        interstitial.onPresentAd(null);
        assertEquals("[onFailedLoad -1, onFailedLoad 5, onFinishLoad, onPresentAd]", calls.toString());
        // Equality ignores both the wrapped listener and the id, so any two banner lifecycle
        // adaptors compare equal.
        assertEquals(new MobclixLifecycleAdaptor(banner, "01"), new MobclixLifecycleAdaptor(null, "02"));
    }
}
