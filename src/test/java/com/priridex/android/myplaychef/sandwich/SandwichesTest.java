/*
 * Robolectric tests for the sandwich and breakfast sandwich screens: the menus, stacking each
 * ingredient through its animator, the egg steps, and saving. The play helper opens a menu, picks
 * an ingredient and performs the gesture the animator waits for. The layerAt helper checks which
 * drawable sits at a given height in the stack bitmap. The done helpers confirm the done prompt,
 * and assertDone also reads the saved creation back from the database, which is reset with one
 * user before each test.
 */
package com.priridex.android.myplaychef.sandwich;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.SelectDishActivity;
import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.android.myplaychef.creations.ViewCreationActivity;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives the stack bitmap real pixels, which layerAt compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SandwichesTest {
    @Before
    public void setUp() {
        // Each test starts with an empty database and one user, so a creation read back by id was
        // saved by that test.
        FreshDB.init().createUser("Ann", 0);
    }

    @Test
    public void sandwichFromDishMenuIsBuiltToFullAndSaved() {
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        menu.findViewById(R.id.select_dish_sandwiches).performClick();
        Activity a = Robolectric.buildActivity(SandwichesActivity.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        View topMenu = a.findViewById(R.id.top_menu);
        // Clicking a menu button twice opens the top menu and then closes it again; the ad zone is
        // hidden while the menu is open and shown when it closes.
        for (int m : new int[] {R.id.bread, R.id.meat, R.id.cheese, R.id.condiments, R.id.veggies}) {
            a.findViewById(m).performClick();
            assertEquals(View.VISIBLE, topMenu.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.adZone_100126).getVisibility());
            a.findViewById(m).performClick();
            assertEquals(View.GONE, topMenu.getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.adZone_100126).getVisibility());
        }
        a.findViewById(R.id.veggies).performClick();
        assertEquals(a.getString(R.string.veggies), ((TextView) a.findViewById(R.id.menu_label)).getText().toString());
        // The close button also shuts the menu; with nothing stacked yet, the done button stays
        // hidden.
        a.findViewById(R.id.menu_close_btn).performClick();
        assertEquals(View.GONE, topMenu.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iamdone).getVisibility());

        // Twelve layers fill the stack: each animator kind, every menu.
        int[][] steps = {{R.id.bread, R.id.wheat}, {R.id.meat, R.id.ham}, {R.id.meat, R.id.turkey},
            {R.id.cheese, R.id.american}, {R.id.cheese, R.id.cheddar}, {R.id.condiments, R.id.ketchup},
            {R.id.condiments, R.id.mayo}, {R.id.veggies, R.id.lettuce}, {R.id.veggies, R.id.tomato},
            {R.id.veggies, R.id.onion}, {R.id.veggies, R.id.pickle}, {R.id.bread, R.id.white}};
        for (int[] step : steps) {
            // Before each step the first top frame is still visible, so more layers can be added.
            assertEquals(View.VISIBLE, a.findViewById(R.id.top_frame0).getVisibility());
            play(a, step[0], step[1]);
        }
        // The twelfth layer fills the stack to full height, which raises a toast and hides the
        // five top frames.
        assertEquals(a.getString(R.string.sandwich_to_height), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            // Adding i to top_frame0 reaches the other four frame ids, so these ids must be
            // numbered consecutively.
            assertEquals(View.GONE, a.findViewById(R.id.top_frame0 + i).getVisibility());
        }
        assertDone(a);
    }

    @Test
    public void breakfastSandwichWithCrackedAndFriedEggIsSaved() {
        Activity a = Robolectric.buildActivity(BreakfastSandwichesActivity.class).setup().get();
        View topMenu = a.findViewById(R.id.top_menu);
        for (int m : new int[] {R.id.bread, R.id.meat, R.id.cheese, R.id.extras}) {
            a.findViewById(m).performClick();
            assertEquals(View.VISIBLE, topMenu.getVisibility());
            a.findViewById(m).performClick();
            assertEquals(View.GONE, topMenu.getVisibility());
        }
        int[][] steps = {{R.id.bread, R.id.bagel}, {R.id.meat, R.id.bacon}, {R.id.meat, R.id.ham},
            {R.id.meat, R.id.canadian}, {R.id.meat, R.id.sausage}, {R.id.cheese, R.id.cheddar},
            {R.id.cheese, R.id.american}, {R.id.cheese, R.id.swiss}, {R.id.extras, R.id.onion},
            {R.id.extras, R.id.tomato}};
        for (int[] step : steps) {
            play(a, step[0], step[1]);
        }

        // The egg: cracked by three taps in one step, fried in the next, stacked on their results.
        a.findViewById(R.id.egg).performClick();
        // Pressing the egg starts a step for a result, with the egg button's id as its request
        // code.
        IntentForResult crack = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(R.id.egg, crack.requestCode);
        Activity step = Robolectric.buildActivity(BreakfastSandwichesBaseActivity.class, crack.intent).setup().get();
        View egg = step.findViewById(R.id.animator_placeholder);
        for (int i = 0; i < 3; i++) {
            // Three downs at the same point crack the egg; none of them is followed by a lift.
            egg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        // One second lets the cracking step finish with RESULT_OK.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        // Handing the result back makes the sandwich screen start the frying step, which has its
        // own request code.
        shadowOf(a).receiveResult(crack.intent, Activity.RESULT_OK, null);
        IntentForResult fry = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(R.id.frying_action, fry.requestCode);
        step = Robolectric.buildActivity(BreakfastSandwichesBaseActivity.class, fry.intent).setup().get();
        assertTrue(((ImageView) step.findViewById(R.id.cake)).getDrawable() != null);
        // Seven seconds lets the frying step finish on its own without any touch.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertTrue(step.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_frame0).getVisibility());
        shadowOf(a).receiveResult(fry.intent, Activity.RESULT_OK, null);

        // Once the egg layers are stacked, one more bread fills the stack, which raises the
        // full-height toast and hides the frames.
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_frame0).getVisibility());
        play(a, R.id.bread, R.id.crossaint);
        assertEquals(a.getString(R.string.sandwich_to_height), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, a.findViewById(R.id.top_frame0 + i).getVisibility());
        }
        assertDone(a);
    }

    @Test
    public void doneAddsTheTopBreadUnlessABreadIsLast() {
        // A sauce stacks 7 px once, when the squeeze starts; its end stacks nothing more.
        Activity a = Robolectric.buildActivity(SandwichesActivity.class).setup().get();
        // Pumpernickel stacks 25 px and mustard 7 px, so bacon sits at height 32 and its 20 px put
        // the next free slot at 52.
        play(a, R.id.bread, R.id.pumpernickel);
        play(a, R.id.condiments, R.id.mustard);
        play(a, R.id.meat, R.id.bacon);
        assertTrue(layerAt(a, 25 + 7, R.drawable.final_bacon));
        assertTrue(layerAt(a, 25 + 7 + 20, 0));
        // Because the last layer is not bread, done adds a pumpernickel top at 52.
        done(a);
        assertTrue(layerAt(a, 25 + 7 + 20, R.drawable.final_pumpernickel));

        a = Robolectric.buildActivity(SandwichesActivity.class).setup().get();
        // Wheat 25, swiss 20 and bologna 20 put the white bread at height 65; since bread is last,
        // done leaves height 90 empty.
        play(a, R.id.bread, R.id.wheat);
        play(a, R.id.cheese, R.id.swiss);
        play(a, R.id.meat, R.id.bologna);
        play(a, R.id.bread, R.id.white);
        done(a);
        assertTrue(layerAt(a, 25 + 20 + 20, R.drawable.final_white));
        assertTrue(layerAt(a, 25 + 20 + 20 + 25, 0));
    }

    @Test
    public void breakfastBreadsTurnToTopSlicesAfterTheFirst() {
        Activity a = Robolectric.buildActivity(BreakfastSandwichesActivity.class).setup().get();
        play(a, R.id.bread, R.id.muffin);
        // The first muffin is stacked as the bottom slice, at height 0.
        assertTrue(layerAt(a, 0, R.drawable.final_bread_muffin));
        play(a, R.id.meat, R.id.ham);
        done(a);
        // On done the top slice at height 50 uses the muffin's separate top image.
        assertTrue(layerAt(a, 50, R.drawable.final_bread_muffin_top));
    }

    @Test
    public void breakfastDoneAfterTheEggAddsTheTopSlice() {
        Activity a = Robolectric.buildActivity(BreakfastSandwichesActivity.class).setup().get();
        play(a, R.id.bread, R.id.muffin);
        a.findViewById(R.id.egg).performClick();
        // Both egg steps, cracking and then frying, are answered with RESULT_OK without running
        // their screens; after the egg, done still adds the top slice.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        done(a);
        assertTrue(layerAt(a, 50, R.drawable.final_bread_muffin_top));
    }

    @Test
    public void breakfastDoneWithNoBreadIsSaved() {
        Activity a = Robolectric.buildActivity(BreakfastSandwichesActivity.class).setup().get();
        // Meat with no bread still saves as a creation.
        play(a, R.id.meat, R.id.bacon);
        assertDone(a);
    }

    /** Job 7: a squeeze cut short by leaving the screen ends no step when the finger lifts later. */
    @Test
    public void aStoppedSqueezeIgnoresItsRelease() {
        ActivityController<SandwichesActivity> c = Robolectric.buildActivity(SandwichesActivity.class).setup();
        Activity a = c.get();
        a.findViewById(R.id.condiments).performClick();
        a.findViewById(R.id.ketchup).performClick();
        View bottle = a.findViewById(R.id.animator_placeholder);
        // The finger goes down on the bottle, the screen stops, and the lift arrives only after
        // the stop.
        bottle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        c.pause().stop();
        bottle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 100, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The done button stays hidden, so the late lift added no layer.
        assertEquals(View.GONE, a.findViewById(R.id.iamdone).getVisibility());
    }

    /** Opens the menu, picks the ingredient and finishes its animator the way a child does. */
    private static void play(Activity a, int menu, int ingredient) {
        a.findViewById(menu).performClick();
        a.findViewById(ingredient).performClick();
        // 600 ms lets the chosen ingredient's animator or drag area appear before the gesture.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View placeholder = a.findViewById(R.id.animator_placeholder);
        // A visible animator takes the swipe itself; otherwise the slice is dragged in the drag
        // area, starting higher up at y 60.
        if (placeholder.getVisibility() == View.VISIBLE) {
            swipe(placeholder, 100); // slice, tear or squeeze
        } else {
            swipe(a.findViewById(R.id.drag_area), 60); // drag the slice down
        }
        // 2500 ms lets the step finish; every step must end with the animator hidden.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    private static void swipe(View v, float y) {
        // All four events share down time t and are 10 ms apart at x 160; for y 100 they fall at
        // 100, 120, 340 and 340, so the move ends where the finger lifts.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y + 20, y + 240, y + 240};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 160, ys[i], 0));
        }
    }

    /**
     * Whether the top rows of the stack's slot at this height hold the drawable (0: nothing). The
     * stack is 240x360 with 60 px slots from the bottom.
     */
    private static boolean layerAt(Activity a, int height, int drawable) {
        // Reads the flattened stack image the sandwich view is showing.
        Bitmap stack = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sandwich)).getDrawable()).getBitmap();
        // For drawable 0 the wheat image only supplies the width and height to check, not the
        // pixels.
        Bitmap d = BitmapFactory.decodeResource(a.getResources(), drawable == 0 ? R.drawable.final_wheat : drawable);
        // x centres the drawable in the 240 px width; y centres it in the bottom slot, which
        // starts at 300, then lifts it by height. A 40 px tall image at height 32 gives y = 300 +
        // 10 - 32 = 278.
        int x = (240 - d.getWidth()) / 2, y = 300 + (60 - d.getHeight()) / 2 - height;
        // Only the top 8 rows are compared; a crop that reaches past the stack's edges makes
        // createBitmap throw.
        Bitmap rows = Bitmap.createBitmap(stack, x, y, d.getWidth(), 8);
        // A new ARGB_8888 bitmap starts fully transparent, so drawable 0 means those rows are
        // empty.
        return drawable == 0 ? rows.sameAs(Bitmap.createBitmap(d.getWidth(), 8, Bitmap.Config.ARGB_8888))
                : rows.sameAs(Bitmap.createBitmap(d, 0, 0, d.getWidth(), 8));
    }

    private static void done(Activity a) {
        a.findViewById(R.id.iamdone).performClick();
        // Confirms the most recent dialog, which is the done prompt, and then runs the work its
        // button posts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertDone(Activity a) {
        done(a);
        assertTrue(a.isFinishing());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewCreationActivity.class.getName(), view.getComponent().getClassName());
        // Every sandwich saved in these tests, whatever number of layers it showed on screen, is
        // stored as one layer.
        Creation creation = DBHelper.get().getCreation(view.getLongExtra(Creation.EXTRA_ID, -1));
        assertEquals(Creation.Type.Sandwich, creation.type());
        assertEquals(1, creation.layers().size());
    }
}
