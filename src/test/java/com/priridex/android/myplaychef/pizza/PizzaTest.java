/*
 * Opens the pizza_001 screen, checks that its bowl view is there, and checks the leave prompt
 * twice. Pressing the home button and then cancelling keeps the activity open; pressing the back
 * key and then confirming finishes it.
 */
package com.priridex.android.myplaychef.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.priridex.android.myplaychef.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PizzaTest {

    private static AlertDialog asked(pizza_001 pizza) {
        // Fetches the dialog shown most recently and checks that it is showing the home cancel
        // prompt before returning it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(pizza.getString(R.string.home_cancel_prompt), shadowOf(ask).getMessage().toString());
        return ask;
    }

    @Test
    public void opensOnThePancakeMixAndAsksBeforeLeaving() {
        pizza_001 pizza = Robolectric.buildActivity(pizza_001.class).setup().get();
        assertNotNull(pizza.findViewById(R.id.bowl));

        pizza.findViewById(R.id.home).performClick();
        asked(pizza).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button press, so the finishing state checked next is the
        // result of the answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pizza.isFinishing());

        // onKeyDown is called directly with a back key down event instead of being dispatched
        // through the window.
        pizza.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        asked(pizza).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pizza.isFinishing());
    }
}
