/*
 * Stand-in for the Rentavik SDK's ClickAwareWrapper: a FrameLayout around an ad view that reports a
 * touch on the ad to the adaptor listener as a click.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.Logger;

public class ClickAwareWrapper extends FrameLayout {

    private static final Logger LOG = Logger.getInstance();

    private final IRentavikAdaptorListener mListener;
    private final String mTag;
    private final String mNetworkName;

    public ClickAwareWrapper(Context context, IRentavikAdaptorListener listener, String viewId,
            String networkName) {
        super(context);
        mListener = listener;
        mTag = viewId + " ClickAwareWrapper";
        mNetworkName = networkName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch still goes on to the ad view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mListener != null) {
            if (LOG.isLoggable()) {
                LOG.logInfo(mTag, mNetworkName + " ad clicked");
            }
            mListener.adWasClicked(mNetworkName, false);
        }
        return super.dispatchTouchEvent(event);
    }
}
