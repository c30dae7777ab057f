/*
 * Checks that the Greystripe lifecycle adaptor forwards its failure and then its success callback
 * to the wrapped banner listener, in the order received.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import com.greystripe.android.sdk.BannerListener;
import com.rentavik.lib.component.Calls;

import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrayStripeLifecycleAdaptorTest {
    @Test
    public void routesFailureAndSuccessToItsListener() {
        List<String> calls = new ArrayList<String>();
        GrayStripeLifecycleAdaptor adaptor = new GrayStripeLifecycleAdaptor(Calls.record(BannerListener.class, calls), "01");
        adaptor.onFailedToReceiveAd(null);
        adaptor.onReceivedAd(null);
        // Only the method names are recorded, since the null banners are not plain values.
        Assert.assertEquals("[onFailedToReceiveAd, onReceivedAd]", calls.toString());
    }
}
