/*
 * Checks the Smaato adaptor. It refuses parameters without `pubID` and returns a wrapper view
 * holding the banner. It forwards the banner listener's receive and failure events, and counts a
 * touch on the wrapper as a click, all reported to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.smaato;

import static com.rentavik.lib.component.Calls.*;
import static org.junit.Assert.*;

import android.view.*;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.smaato.SOMA.SOMABanner;

import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SmaatoAdaptorTest {
    @Test
    public void wrapsItsBannerReportsLoadsFailuresAndClicksAndNeedsAPubId() throws Exception {
        List<String> calls = new ArrayList<String>();
        SmaatoAdaptor adaptor = new SmaatoAdaptor(RuntimeEnvironment.getApplication(), "01");
        adaptor.setAdaptorListener(record(IRentavikAdaptorListener.class, calls));
        try {
            // An ad space id alone is not enough; `pubID` is required.
            adaptor.checkParameters(params("adSpaceID", "space"));
            fail("no pubID was taken");
        } catch (IllegalArgumentException expected) {
        }
        adaptor.checkParameters(params("pubID", "pub", "adSpaceID", "space"));
        // The returned view is a wrapper whose first child is the banner itself.
        ViewGroup wrapper = (ViewGroup) adaptor.getNewAd();
        SOMABanner banner = (SOMABanner) wrapper.getChildAt(0);
        SOMABanner.AdListener listener = (SOMABanner.AdListener) field(banner, "listener");
        listener.onReceiveAd(banner);
        listener.onFailedToReceiveAd(banner);
        // A touch-down on the wrapper is enough to report a click.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("[didLoad smaato false, failedToLoad smaato false , adWasClicked smaato false]", calls.toString());
    }
}
