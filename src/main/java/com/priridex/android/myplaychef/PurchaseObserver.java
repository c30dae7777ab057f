package com.priridex.android.myplaychef;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives billing answers. ResponseHandler calls these methods on the handler given here, so a
 * handler made on the main thread delivers them on the main thread.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
            String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
