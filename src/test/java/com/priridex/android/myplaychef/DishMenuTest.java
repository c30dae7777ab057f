/*
 * Checks the dish menu's page arrows, its buttons and its exit prompt. A chef is created first, so
 * the menu does not open chef creation on start. Each button click is checked through the next
 * intent that Robolectric recorded. Back asks for confirmation through an alert dialog, and its
 * positive button finishes the screen.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.priridex.android.myplaychef.creations.CreationsActivity;
import com.priridex.android.myplaychef.cupcake.CupcakeBowlActivity;
import com.priridex.android.myplaychef.db.FreshDB;
import com.priridex.android.myplaychef.pancake.PancakesBowlActivity;
import com.priridex.android.myplaychef.pasta.PastaBoilingActivity;
import com.priridex.android.myplaychef.sandwich.SandwichesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DishMenuTest {
    private SelectDishActivity menu;

    /**
     * Clicks a button and checks the activity it started and the request code; Robolectric records
     * a plain startActivity with -1.
     */
    private void click(int id, Class<?> expected, int requestCode) {
        menu.findViewById(id).performClick();
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
    }

    @Test
    public void arrowsWrapAndButtonsOpenTheirScreens() {
        // With a chef present, the menu starts nothing on open, which the null check below
        // confirms.
        FreshDB.init().createUser("Ann", 0);
        menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        ImageView indicator = (ImageView) menu.findViewById(R.id.next_screen);
        // The indicator's drawable level tracks the current page from 1; left from page 1 wraps to
        // 5, and right from 5 wraps back to 1.
        assertEquals(1, indicator.getDrawable().getLevel());
        menu.findViewById(R.id.chef_left_btn).performClick();
        assertEquals(5, indicator.getDrawable().getLevel());
        menu.findViewById(R.id.chef_right_btn).performClick();
        assertEquals(1, indicator.getDrawable().getLevel());
        // Paging with the arrows must not start any screen.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        click(R.id.select_dish_sandwiches, SandwichesActivity.class, SelectDishActivity.REQUEST_CODE_SANDWICHES);
        click(R.id.select_dish_pancakes, PancakesBowlActivity.class, SelectDishActivity.REQUEST_CODE_PANCAKES);
        click(R.id.select_dish_dinner, PastaBoilingActivity.class, SelectDishActivity.REQUEST_CODE_PASTA);
        click(R.id.select_dish_dessert, CupcakeBowlActivity.class, SelectDishActivity.REQUEST_CODE_CUPCAKE);
        // Chef selection, creations and store are started without a request code, so their
        // recorded code is -1.
        click(R.id.select_chef, SelectChefActivity.class, -1);
        click(R.id.view_creations, CreationsActivity.class, -1);
        click(R.id.view_store, MyPlayMarket.class, -1);

        // Back does not close the menu at once; it shows the exit prompt first.
        StartTest.back(menu);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.exit_prompt), shadowOf(ask).getMessage().toString());
        assertFalse(menu.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish is posted from the dialog click, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
