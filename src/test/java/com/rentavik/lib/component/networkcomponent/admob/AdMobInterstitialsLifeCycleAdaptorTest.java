/*
 * Checks that the AdMob interstitial lifecycle adaptor passes its failure and success callbacks,
 * in call order, to the listener it wraps. The recorded listener logs each call by name only.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.admob.android.ads.InterstitialAdListener;
import com.rentavik.lib.component.Calls;

import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialsLifeCycleAdaptorTest {
    @Test
    public void routesFailureAndSuccessToItsListener() {
        List<String> calls = new ArrayList<String>();
        AdMobInterstitialsLifeCycleAdaptor adaptor = new AdMobInterstitialsLifeCycleAdaptor(
                Calls.record(InterstitialAdListener.class, calls), "01");
        // The null ad arguments show the forwarding does not depend on an ad object; they print
        // nothing in the record.
        adaptor.onFailedToReceiveInterstitial(null);
        adaptor.onReceiveInterstitial(null);
        Assert.assertEquals("[onFailedToReceiveInterstitial, onReceiveInterstitial]", calls.toString());
    }
}
