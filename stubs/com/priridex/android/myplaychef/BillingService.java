// Stand-in for the store's billing service client: binds to no store and never sells. While a
// context is set, each request is sent and answered RESULT_OK through ResponseHandler, billing is
// reported supported, and no purchase state ever follows.
package com.priridex.android.myplaychef;

import android.content.Context;

public class BillingService {
    private Context mContext;

    public static class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void unbind() {
        mContext = null;
    }

    /**
     * False when the request cannot be sent (no context); otherwise the answer follows
     * through ResponseHandler.
     */
    public boolean checkBillingSupported() {
        if (mContext == null) {
            return false;
        }
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        if (mContext == null) {
            return false;
        }
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
                Consts.ResponseCode.RESULT_OK);
        return true;
    }

    /**
     * Answers RESULT_OK; there are no purchases to restore.
     */
    public boolean restoreTransactions() {
        if (mContext == null) {
            return false;
        }
        ResponseHandler.responseCodeReceived(new RestoreTransactions(),
                Consts.ResponseCode.RESULT_OK);
        return true;
    }
}
