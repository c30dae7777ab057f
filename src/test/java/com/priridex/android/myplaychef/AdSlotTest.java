/*
 * Drives the title screen's and the dish screens' ad slots through Rentavik and JumpTap listener
 * callbacks and checks which ad view shows. Each test builds a real activity with Robolectric and
 * calls the listener methods directly, as the ad libraries would. After each call it runs the main
 * looper, so that any posted view changes land before the layout is read. The first test covers
 * when a JumpTap view is added, reused, removed or replaced, and how a pause and resume starts
 * over. The other two check that a dish's menu hides both ads and that a pancake step's own
 * Rentavik view triggers the fallback.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import com.jumptap.adtag.JtAdView;
import com.priridex.android.myplaychef.db.FreshDB;
import com.priridex.android.myplaychef.pancake.PancakesBowlActivity;
import com.priridex.android.myplaychef.pancake.PancakesBowlBaseActivity;
import com.jumptap.adtag.JtAdViewListener;
import com.priridex.android.myplaychef.pasta.PastaBoilingActivity;
import com.priridex.android.myplaychef.pasta.PastaToppingsActivity;
import com.priridex.android.myplaychef.sandwich.BreakfastSandwichesActivity;
import com.priridex.android.myplaychef.sandwich.SandwichesActivity;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    /** JumpTap views in the ad layout, then the Rentavik view's and the ad layout's visibility (0 shown, 4 hidden). */
    private static String slot(LoadScreenActivity screen) {
        // Listener calls may post their view changes, so the looper is idled first; otherwise the
        // counts and visibilities would show the state before the call.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.adLinearLayout.getChildCount() + " " + screen.adView.getVisibility() + " "
                + screen.adLinearLayout.getVisibility();
    }

    @Test
    public void rentavikFailureFallsBackToJumpTapOncePerRound() {
        // A fresh database is set up first, since the screen reads it during setup.
        FreshDB.init();
        ActivityController<LoadScreenActivity> controller = Robolectric.buildActivity(LoadScreenActivity.class).setup();
        LoadScreenActivity screen = controller.get();
        // A Rentavik failure adds one JumpTap view, hides the Rentavik view (4) and shows the ad
        // layout (0), which gives "1 4 0".
        screen.failedToLoad("rentavik");
        JtAdView fallback = screen.jtAdView;
        assertEquals("1 4 0", slot(screen));
        assertSame(fallback, screen.adLinearLayout.getChildAt(0));
        // Within one round, a display failure and a later Rentavik load leave the slot unchanged,
        // and the same JumpTap view stays in place.
        screen.failedToDisplayAds();
        screen.didLoad("rentavik", true);
        assertEquals("1 4 0", slot(screen));
        assertSame(fallback, screen.jtAdView);

        // When JumpTap finds no ad, its view is removed from the layout, but the Rentavik view
        // stays hidden: "0 4 0".
        screen.onNoAdFound(fallback, 0);
        assertEquals("0 4 0", slot(screen));
        // A new JumpTap ad followed by a Rentavik load flips the slot to the Rentavik view, which
        // gives "0 0 4".
        screen.onNewAd(fallback, 0, "");
        screen.didLoad("rentavik", true);
        assertEquals("0 0 4", slot(screen));
        // After a Rentavik success, another failure builds a new JumpTap view rather than reusing
        // the old one.
        screen.failedToLoad("rentavik");
        assertEquals("1 4 0", slot(screen));
        // The old reference is read before the assignment, so this compares the old view with the
        // new one and keeps the new one for the check after resume.
        assertNotSame(fallback, fallback = screen.jtAdView);

        // A pause and resume clears the JumpTap view; the next failure must then build yet another
        // one.
        controller.pause().resume();
        assertEquals("0 4 0", slot(screen));
        screen.failedToLoad("rentavik");
        assertEquals("1 4 0", slot(screen));
        assertNotSame(fallback, screen.jtAdView);
    }

    @Test
    public void dishMenuHidesTheAdAndRestoresTheOneShowing() {
        // Each of these four dish screens is checked in turn with its own menu, Rentavik zone and
        // JumpTap layout ids.
        for (Class<? extends MakeThingBaseActivity> c : java.util.Arrays.asList(SandwichesActivity.class,
                BreakfastSandwichesActivity.class, PastaToppingsActivity.class, PastaBoilingActivity.class)) {
            MakeThingBaseActivity dish = Robolectric.buildActivity(c).setup().get();
            boolean boiling = c == PastaBoilingActivity.class;
            // Only pasta boiling uses its own ids for all three views; the toppings screen differs
            // only in its menu button, and the sandwich screens share the rest.
            int menu = boiling ? R.id.pasta : c == PastaToppingsActivity.class ? R.id.sauce : R.id.bread;
            int rentavik = boiling ? R.id.adZone_100124 : R.id.adZone_100126;
            int jumpTap = boiling ? R.id.AdLinearLayout : R.id.AdLinearLayoutBelowMenu;
            ((IRentavikAdListener) dish).failedToLoad("rentavik");
            // The first pass expects the JumpTap layout to come back after the menu closes, and
            // the second pass expects the Rentavik zone.
            for (int shown : new int[] {jumpTap, rentavik}) {
                shadowOf(Looper.getMainLooper()).idle();
                dish.findViewById(menu).performClick();
                // With the menu open, both ad views are GONE (8).
                assertEquals("8 8", dish.findViewById(rentavik).getVisibility() + " "
                        + dish.findViewById(jumpTap).getVisibility());
                dish.findViewById(R.id.menu_close_btn).performClick();
                // Closing the menu must restore whichever ad showed before it opened; the class
                // name in the message identifies the screen that failed.
                assertEquals(c.getSimpleName(), 0, dish.findViewById(shown).getVisibility());
                ((JtAdViewListener) dish).onNoAdFound(null, 0);
                ((IRentavikAdListener) dish).didLoad("rentavik", true);
            }
        }
    }

    @Test
    public void pancakeStepHearsItsRentavikViewAndFallsBackToJumpTap() throws Exception {
        FreshDB.init();
        PancakesBowlActivity bowl = Robolectric.buildActivity(PancakesBowlActivity.class).setup().get();
        // Dropping the egg starts the step screen for a result, and that screen is then built from
        // the recorded intent.
        BowlDrop.drop(bowl, R.id.egg);
        Activity step = Robolectric.buildActivity(PancakesBowlBaseActivity.class,
                shadowOf(bowl).getNextStartedActivityForResult().intent).setup().get();
        // The step's Rentavik view keeps its listener in a private field, so reflection is used to
        // reach the listener the view would call.
        Field listener = RentavikView.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((IRentavikAdListener) listener.get(step.findViewById(R.id.adZone_100102))).failedToLoad("rentavik");
        shadowOf(Looper.getMainLooper()).idle();
        // A Rentavik failure reported through the step's own view adds one JumpTap view to the
        // step's ad layout.
        assertEquals(1, ((ViewGroup) step.findViewById(R.id.AdLinearLayout)).getChildCount());
    }
}
