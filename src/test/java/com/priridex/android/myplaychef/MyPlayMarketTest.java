/*
 * Drives the in-app store screen and its purchase notifications. The store loads its pages on a
 * worker thread and posts them to the main looper, so tests wait with await until the flipper
 * holds the expected pages. Purchase answers are fed through ResponseHandler, and the tests then
 * check the rebuilt pages, the PurchaseDatabase rows, the posted notification and the dish menu's
 * pages. The notification's intent is then used to open NotificationDisplay, and the
 * billing-not-supported path is checked through its dialog.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priridex.android.myplaychef.db.FreshDB;
import com.priridex.utils.controls.TouchFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyPlayMarketTest {
    /**
     * The Robolectric application serves as the context for the system services and the purchase
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The loaders query on a worker thread and post to the main looper: run posts until done. */
    static void await(Callable<Boolean> done) throws Exception {
        // The condition is polled up to 1000 times with 10 ms sleeps, about 10 s, and each round
        // runs posted work; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private MyPlayMarket openMarket() throws Exception {
        final MyPlayMarket market = Robolectric.buildActivity(MyPlayMarket.class).setup().get();
        // The store is ready once all four recipe pages have been added.
        await(() -> flipper(market).getChildCount() == 4);
        return market;
    }

    private static TouchFlipper flipper(MyPlayMarket market) {
        return market.findViewById(R.id.flipper);
    }

    /** SKU of each store page, with its art and whether buy is enabled there; ends on page 1. */
    private static String pages(MyPlayMarket market) {
        // Sorted by SKU, so the result string does not depend on which page the store opens on.
        TreeMap<String, String> pages = new TreeMap<String, String>();
        for (int i = 0; i < 4; i++) {
            View page = flipper(market).getCurrentView();
            pages.put(((MyPlayMarket.RecipeViewObject) page.getTag()).productSKU,
                    market.getResources().getResourceEntryName(page.getId()) + " "
                            + market.findViewById(R.id.buy_recipe).isEnabled());
            market.findViewById(R.id.market_right_btn).performClick();
        }
        return pages.toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void storePagesShowArtAndBuyButtonByState() throws Exception {
        MyPlayMarket market = openMarket();
        // Available recipes show their art with buy enabled; recipes marked as coming soon show
        // their "soon" art with buy disabled.
        assertEquals("{breakfastsandwiches_001=avail_breakfastsandwiches_001 true, "
                + "hotdog_001=soon_hotdog_001 false, icecream_001=soon_icecream_001 false, "
                + "pizza_001=avail_pizza_001 true}", pages(market));
        ImageView indicator = market.findViewById(R.id.next_screen);
        assertEquals(1, indicator.getDrawable().getLevel());
        market.findViewById(R.id.market_left_btn).performClick();
        // Left from page 1 wraps to page 4, because the store has four pages.
        assertEquals(4, indicator.getDrawable().getLevel());

        market.findViewById(R.id.back).performClick();
        assertTrue(market.isFinishing());
    }

    @Test
    public void buyLeavesTheRecipeUnpaid() throws Exception {
        MyPlayMarket market = openMarket();
        String sku = ((MyPlayMarket.RecipeViewObject) flipper(market).getCurrentView().getTag()).productSKU;
        // The old first page is kept, so the wait below can tell when the pages have been rebuilt
        // rather than just counted.
        View firstPage = flipper(market).getChildAt(0);
        market.findViewById(R.id.buy_recipe).performClick();
        await(() -> flipper(market).getChildAt(0) != firstPage && flipper(market).getChildCount() == 4);

        // The purchase notification is posted under the store layout's resource id as its
        // notification id.
        Notification pending = shadowOf(notifications()).getNotification(R.layout.myplay_market);
        Intent display = shadowOf(pending.contentIntent).getSavedIntent();
        assertEquals(sku, display.getStringExtra("productId"));
        assertEquals("pending", display.getStringExtra("status"));
        // A pending request leaves the recipe purchasable and adds no purchased row.
        assertTrue(pages(market).contains(sku + "=avail_" + sku + " true"));
        PurchaseDatabase db = new PurchaseDatabase(app);
        Cursor owned = db.queryAllPurchasedItems();
        assertEquals(0, owned.getCount());
        owned.close();
        db.close();
    }

    @Test
    public void paidPurchaseShowsOwnedInStoreAndUnlocksItsDishMenuPage() throws Exception {
        MyPlayMarket market = openMarket();
        View firstPage = flipper(market).getChildAt(0);
        // A PURCHASED answer for one SKU makes the store rebuild its pages with the owned art and
        // buy disabled for that SKU.
        ResponseHandler.purchaseResponse(app, Consts.PurchaseState.PURCHASED, "breakfastsandwiches_001", 0, null);
        await(() -> flipper(market).getChildAt(0) != firstPage && flipper(market).getChildCount() == 4);
        assertTrue(pages(market).contains("breakfastsandwiches_001=purchased_breakfastsandwiches_001 false"));
        market.findViewById(R.id.back).performClick();

        // A chef is needed so that the dish menu opens without redirecting to chef creation.
        FreshDB.init().createUser("Ann", 0);
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        TouchFlipper flipper = menu.findViewById(R.id.flipper);
        // Six menu pages appear, loaded asynchronously like the store.
        await(() -> flipper.getChildCount() == 6);
        // Four right clicks move from page 1 to page 5, where the extra-recipe pages begin.
        for (int i = 0; i < 4; i++) {
            menu.findViewById(R.id.chef_right_btn).performClick();
        }
        TreeMap<String, String> opened = new TreeMap<String, String>();
        for (int i = 0; i < 2; i++) {
            View page = flipper.getCurrentView();
            page.performClick();
            ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
            opened.put(menu.getResources().getResourceEntryName(page.getId()),
                    next.intent.getComponent().getShortClassName() + " " + next.requestCode);
            menu.findViewById(R.id.chef_right_btn).performClick();
        }
        // The bought recipe opens its dish screen with request code 101; the unbought pizza page
        // is locked and opens the store without a request code.
        assertEquals("{avail_breakfastsandwiches_001=.sandwich.BreakfastSandwichesActivity 101, "
                + "locked_pizza_001=.MyPlayMarket -1}", opened.toString());
    }

    @Test
    public void notificationDisplayShowsTheStatusAndClearsIt() throws Exception {
        openMarket().findViewById(R.id.buy_recipe).performClick();
        // The notification is posted asynchronously, so posted work is run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification status = shadowOf(notifications()).getNotification(R.layout.myplay_market);
        Intent intent = shadowOf(status.contentIntent).getSavedIntent();
        assertEquals(NotificationDisplay.class.getName(), intent.getComponent().getClassName());

        NotificationDisplay display = Robolectric.buildActivity(NotificationDisplay.class, intent).setup().get();
        // The display screen shows the status passed in the intent's extras.
        assertEquals("MyPlay Chef In-App Purchase pending",
                ((TextView) display.findViewById(R.id.editText1)).getText().toString());
        ImageButton art = display.findViewById(R.id.imageButton1);
        int artId = shadowOf(((BitmapDrawable) art.getDrawable()).getBitmap()).getCreatedFromResId();
        // The button art is the "purchased" image of the product named in the intent.
        assertEquals("purchased_" + intent.getStringExtra("productId"), app.getResources().getResourceEntryName(artId));
        // Tapping the art cancels the notifications and closes the screen.
        art.performClick();
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(display.isFinishing());
    }

    @Test
    public void withoutBillingSupportBuyGoesAndTheDialogSaysWhy() throws Exception {
        MyPlayMarket market = openMarket();
        // A negative billing-support answer hides buy (GONE) and shows a dialog explaining why.
        ResponseHandler.checkBillingSupportedResponse(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, market.findViewById(R.id.buy_recipe).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.billing_not_supported_message),
                shadowOf(dialog).getMessage().toString());
        // The dialog's negative button opens a help page through a view intent, and the store
        // stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://support.google.com/googleplay/?hl=en&gl=us",
                shadowOf(market).getNextStartedActivity().getDataString());
        assertFalse(market.isFinishing());
    }
}
