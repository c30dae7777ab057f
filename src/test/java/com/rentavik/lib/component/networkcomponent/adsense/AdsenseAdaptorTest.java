/*
 * Checks the AdSense adaptor. It forwards its ad view listener's fetch, failure and click events
 * to the adaptor listener. It derives the ad format and type from its parameters and rejects
 * parameters without `pubID`. Private fields of the built ad are read by reflection to see the
 * spec it was given.
 */
package com.rentavik.lib.component.networkcomponent.adsense;

import static com.rentavik.lib.component.Calls.*;
import static org.junit.Assert.*;

import com.google.ads.*;
import com.google.ads.AdSenseSpec.*;
import com.rentavik.lib.component.IRentavikAdaptorListener;

import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdsenseAdaptorTest {
    /**
     * One adaptor is shared by every helper call in the test, so each check re-runs
     * `checkParameters` before building.
     */
    private final AdsenseAdaptor adaptor = new AdsenseAdaptor(RuntimeEnvironment.getApplication(), "01");

    /**
     * The parameters are checked, a new ad is built, and then the named field of that ad's `spec`
     * is returned. Its value therefore reflects only this call's parameters.
     */
    private Object spec(String name, Object... keysAndValues) throws Exception {
        adaptor.checkParameters(params(keysAndValues));
        return field(field(adaptor.getNewAd(), "spec"), name);
    }

    @Test
    public void buildsItsViewReportsThroughItsLifecycleAdaptorAndMatchesSizeAndType() throws Exception {
        List<String> calls = new ArrayList<String>();
        adaptor.setAdaptorListener(record(IRentavikAdaptorListener.class, calls));
        adaptor.checkParameters(params("pubID", "pub"));
        // The listener the adaptor installed on its view is fetched by reflection and driven
        // directly.
        AdViewListener listener = (AdViewListener) field(adaptor.getNewAd(), "listener");
        listener.onFinishFetchAd();
        listener.onAdFetchFailure();
        listener.onClickAd();
        // Each entry is the method name, then its plain arguments. The space after `false` in the
        // failure entry comes from one more argument that prints as empty.
        assertEquals("[didLoad adsense false, failedToLoad adsense false , adWasClicked adsense false]", calls.toString());

        // Without `adSize` the format is 320x50; "big 300x250" selects 300x250.
        assertEquals(AdFormat.FORMAT_320x50, spec("adFormat", "pubID", "pub"));
        assertEquals(AdFormat.FORMAT_300x250, spec("adFormat", "pubID", "pub", "adSize", "big 300x250"));
        // Without `adType` the type is `TEXT`.
        assertEquals(AdType.TEXT, spec("adType", "pubID", "pub"));
        assertEquals(AdType.TEXT_IMAGE, spec("adType", "pubID", "pub", "adType", "TextImage"));
        assertEquals(AdType.IMAGE, spec("adType", "pubID", "pub", "adType", "Image"));
        try {
            // The missing `pubID` makes `checkParameters` inside `spec` throw before any ad is
            // built.
            spec("adType", "adType", "Image");
            fail("no pubID was taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
