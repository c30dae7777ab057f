/*
 * Checks the purchase catalogue and the way purchase answers reach observers and the
 * PurchaseDatabase. An observer that records each callback as a string is registered before every
 * test and unregistered after it. Its Handler is on the main looper, so the looper is idled after
 * each answer before the records are read. The catalogue, purchases and refunds are read back
 * through database cursors.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<String>();
    /**
     * Callbacks arrive through a main-looper Handler, so they only appear in the answers list
     * after the looper is idled.
     */
    private final PurchaseObserver observer = new PurchaseObserver(null, new Handler(Looper.getMainLooper())) {
        public void onBillingSupported(boolean supported) {
            answers.add("supported " + supported);
        }

        public void onPurchaseStateChange(Consts.PurchaseState state, String itemId, int quantity,
                long purchaseTime, String developerPayload) {
            answers.add(state + " " + itemId + " " + quantity);
        }

        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            answers.add("request " + request.mProductId + " " + responseCode);
        }

        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
        }
    };
    private PurchaseDatabase db;

    @Before
    public void setUp() {
        // Registration is static state on ResponseHandler, so the observer is removed in tearDown
        // to keep it out of later tests.
        ResponseHandler.register(observer);
        db = new PurchaseDatabase(context);
    }

    @After
    public void tearDown() {
        ResponseHandler.unregister(observer);
        db.close();
    }

    /**
     * Collects the _id column of each row and closes the cursor.
     */
    private static List<String> ids(Cursor c) {
        List<String> ids = new ArrayList<String>();
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndexOrThrow("_id")));
        }
        c.close();
        return ids;
    }

    @Test
    public void catalogueOffersOnlyTheRecipesThatCanBeCooked() {
        // Four extra recipes are listed, and only the two with a dish activity in
        // productToActivity count as available.
        assertEquals(4, ids(db.queryAllAdditionalRecipes()).size());
        List<String> available = ids(db.queryAllAvailableAdditionalRecipes());
        assertEquals(2, available.size());
        for (String sku : available) {
            assertEquals(true, PurchaseDatabase.productToActivity.containsKey(sku));
        }
        assertEquals(0, ids(db.queryAllPurchasedItems()).size());
    }

    @Test
    public void purchaseAnswerReachesObserverAndDatabase() {
        // A PURCHASED answer is reported with quantity 1 and adds pizza_001 to the purchased
        // items.
        ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "pizza_001", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[PURCHASED pizza_001 1]", answers.toString());
        assertEquals("[pizza_001]", ids(db.queryAllPurchasedItems()).toString());

        // A REFUNDED answer for the same SKU brings its quantity to 0 and removes it from the
        // purchased items.
        ResponseHandler.purchaseResponse(context, Consts.PurchaseState.REFUNDED, "pizza_001", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("REFUNDED pizza_001 0", answers.get(1));
        assertEquals(0, ids(db.queryAllPurchasedItems()).size());
    }

    @Test
    public void billingStandInLeavesARequestedRecipeUnpaid() {
        // The service needs a context before requesting a purchase.
        BillingService billing = new BillingService();
        billing.setContext(context);
        // The request is answered RESULT_OK, but no purchase row is written.
        billing.requestPurchase("breakfastsandwiches_001", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[request breakfastsandwiches_001 RESULT_OK]", answers.toString());
        assertEquals(0, ids(db.queryAllPurchasedItems()).size());
    }
}
