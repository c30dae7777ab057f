/*
 * Stand-in for the Rentavik SDK's AbstractRentavikAdaptor: base of the Rentavik's own adaptors;
 * takes the ad's response data from the parameters.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;

import java.util.Map;

abstract class AbstractRentavikAdaptor extends AbstractAdaptor {

    /** Parameter key of the ResponseBean.ResponseData that the ad is built from. */
    static final String RESPONSE_DATA = "responseData";

    private ResponseBean.ResponseData mResponseData;

    AbstractRentavikAdaptor(Context context, String viewId) {
        super(context, viewId);
    }

    @Override
    protected void checkParameters(Map<String, ?> requestParams) throws IllegalArgumentException {
        mResponseData = (ResponseBean.ResponseData) requestParams.get(RESPONSE_DATA);
        checkNotNull(mResponseData, "responseData can not be null");
    }

    ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    public abstract void handleTrackClickResponse(TrackClickResult result);
}
