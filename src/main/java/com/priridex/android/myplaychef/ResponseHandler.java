/*
 * Keeps one PurchaseObserver in a static slot and relays each billing answer to it as a Runnable
 * posted on that observer's handler. Every method is synchronized on the class, so register,
 * unregister and the relays never interleave. Each relay copies the slot into a local first, so a
 * posted Runnable still reaches that observer even if it is unregistered before the Runnable runs.
 */
package com.priridex.android.myplaychef;

import android.content.Context;

/**
 * Hands the billing answers to the registered PurchaseObserver, on the observer's handler. With
 * no observer registered an answer is dropped; a purchase state is still recorded.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Replaces any observer already registered; only the last one registered receives answers.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Clears the slot whatever observer is passed, so answers arriving afterwards are dropped.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    public static synchronized void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
        }
    }

    /**
     * Records the state of productId in the purchase database, then tells the observer. Only a
     * PURCHASED state makes the product owned; any other state removes it.
     */
    public static synchronized void purchaseResponse(Context context,
            final Consts.PurchaseState purchaseState, final String productId,
            final long purchaseTime, final String developerPayload) {
        // The database is written before the observer is told, so onPurchaseStateChange already
        // sees the new row; close runs in finally even if the update throws, and then no
        // notification is posted.
        PurchaseDatabase db = new PurchaseDatabase(context);
        final int quantity;
        try {
            // quantity is 1 for PURCHASED and 0 for CANCELED or REFUNDED, as updatePurchase
            // returns it.
            quantity = db.updatePurchase(productId, purchaseState);
        } finally {
            db.close();
        }
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(purchaseState, productId, quantity,
                            purchaseTime, developerPayload);
                }
            });
        }
    }
}
