/*
 * Plays the cupcake dish from the dish menu, through the bowl, each step screen, the oven and the
 * toppings screen, to a saved creation. Other tests check the home and back prompts, the order of
 * the toppings menus, where toppings land, and a step screen opened with no action. The bowl
 * starts one CupcakeBowlBaseActivity for a result per dropped ingredient or stage, with a request
 * code naming it. The step helper builds that screen from the started intent, plays it with
 * synthetic strokes and hands RESULT_OK back to the bowl, which then moves on. Steps driven by
 * time end only once the main looper has been idled past their animations.
 */
package com.priridex.android.myplaychef.cupcake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.BowlDrop;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.SelectDishActivity;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.android.myplaychef.creations.ViewCreationActivity;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CupcakeTest {

    /**
     * Each test gets a fresh database with Ann as the current chef, and Sounds is set up before
     * any screen is built.
     */
    @Before
    public void setUp() {
        FreshDB.init().createUser("Ann", 0);
        Sounds.init(RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then;
        // animations and delayed finishes depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, int x, int y, int after_ms) {
        long now = SystemClock.uptimeMillis();
        // downTime is now and eventTime is after_ms later, so a series of calls reads as one
        // gesture with a speed.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + after_ms, action, x, y, 0));
    }

    /** A finger down, then quick 160 px moves downwards, then up: a fling, or a long rub. */
    private static void stroke(View v, int moves) {
        // For moves = 1: down at (10,10) at 0 ms, a move to (10,170) at 10 ms, and up at (10,170)
        // at 20 ms.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10, 0);
        for (int i = 1; i <= moves; i++)
            touch(v, MotionEvent.ACTION_MOVE, 10, 10 + 160 * i, 10 * i);
        // The up repeats the last position, 10 ms after the last move.
        touch(v, MotionEvent.ACTION_UP, 10, 10 + 160 * moves, 10 * moves + 10);
    }

    /** Runs the step that the bowl started last by strokes on its animator; returns its result to the bowl. */
    private static CupcakeBowlBaseActivity step(Activity bowl, int action, int strokes, int moves, int ms) {
        IntentForResult started = shadowOf(bowl).getNextStartedActivityForResult();
        // The request code is the id of the dropped ingredient or of the stage action.
        assertEquals(action, started.requestCode);
        CupcakeBowlBaseActivity step = Robolectric.buildActivity(CupcakeBowlBaseActivity.class,
                started.intent).setup().get();
        for (int i = 0; i < strokes; i++)
            stroke(step.findViewById(R.id.animator_placeholder), moves);
        idle(ms);
        // Each step must finish by itself within ms and report RESULT_OK.
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        // The bowl moves on only when it is handed the result, as the system would do once the
        // step ends.
        shadowOf(bowl).receiveResult(started.intent, Activity.RESULT_OK, null);
        return step;
    }

    /** Opens a top bar menu and picks one of its items, then lets the menu hide. */
    private static void choose(Activity toppings, int menu, int item) {
        // The item is clicked right after its menu button, and the idle lets the menu hide before
        // the next choice.
        toppings.findViewById(menu).performClick();
        toppings.findViewById(item).performClick();
        idle(600);
    }

    private static Bitmap toppings_layer(Activity toppings) {
        ImageView layer = (ImageView) toppings.findViewById(R.id.toppings_view);
        return ((BitmapDrawable) layer.getDrawable()).getBitmap();
    }

    private static Bitmap drawable(int id) {
        // Decodes a source drawable so its pixels can be compared with what was drawn.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cupcakeGoesFromTheBowlToASavedCreation() throws Exception {
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        // The dessert button starts the bowl for a result.
        menu.findViewById(R.id.select_dish_dessert).performClick();
        Intent dessert = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CupcakeBowlActivity.class.getName(), dessert.getComponent().getClassName());
        Activity bowl = Robolectric.buildActivity(CupcakeBowlActivity.class, dessert).setup().get();
        // three strokes down each: taps crack the egg, flings pour and chop
        for (int id : new int[] { R.id.egg, R.id.powder, R.id.flour, R.id.butter, R.id.milk,
                R.id.carrot }) {
            // Dropping an ingredient hides its view and starts its step.
            BowlDrop.drop(bowl, id);
            assertEquals(View.GONE, bowl.findViewById(id).getVisibility());
            // Three one-move strokes per ingredient, then 3 s for the step to end.
            step(bowl, id, 3, 1, 3000);
        }
        // One stroke of nine moves, 1440 px over 90 ms, is the mixing rub.
        step(bowl, R.id.mixing_action, 1, 9, 1500);
        CupcakeBowlBaseActivity tray = step(bowl, R.id.batter_action, 1, 1, 2500);
        // After its single stroke, the tray's drawable is at level 3.
        assertEquals(3, ((ImageView) tray.findViewById(R.id.tray)).getDrawable().getLevel());
        // The oven needs no touch and ends by itself within 7.5 s.
        step(bowl, R.id.oven_action, 0, 0, 7500);

        IntentForResult started = shadowOf(bowl).getNextStartedActivityForResult();
        assertEquals(R.id.topping_action, started.requestCode);
        Activity toppings = Robolectric.buildActivity(CupcakeToppingsActivity.class, started.intent)
                .setup().get();
        choose(toppings, R.id.foils, R.id.foils_blue);
        choose(toppings, R.id.frosting, R.id.icing_pink);
        choose(toppings, R.id.decorations, R.id.decorations_red);
        // A tap places the chosen decoration at the finger.
        touch(toppings.findViewById(R.id.tap_area), MotionEvent.ACTION_DOWN, 100, 60, 0);
        choose(toppings, R.id.sprinkles, R.id.sprinkles_white);
        touch(toppings.findViewById(R.id.tap_area), MotionEvent.ACTION_DOWN, 40, 40, 0);
        choose(toppings, R.id.toppers, R.id.toppers_cherry);
        toppings.findViewById(R.id.iamdone).performClick();
        // Says yes to the prompt that confirms the cupcake is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        Intent shown = shadowOf(toppings).getNextStartedActivity();
        assertEquals(ViewCreationActivity.class.getName(), shown.getComponent().getClassName());
        // The viewer's intent carries the new creation's id.
        Creation saved = DBHelper.get().getCreation(shown.getLongExtra(Creation.EXTRA_ID, -1));
        assertEquals(Creation.Type.Cupcake, saved.type());
        // A cupcake is stored as a single layer.
        assertEquals(1, saved.layers().size());
        // the saved picture: topper above the cake, pink icing with the red decoration, blue foil
        InputStream in = toppings.openFileInput(saved.layers().get(0).name());
        Bitmap cupcake = BitmapFactory.decodeStream(in);
        in.close();
        // Each check pairs a pixel of a source drawable with where it should be in the stored
        // picture. The decoration's centre (24,24), tapped at 100,60, is checked at 100,100, and
        // the icing moves from 100 to 140 in the same way: the toppings sit 40 px lower in the
        // picture.
        assertEquals(drawable(R.drawable.final_topper_cherry).getPixel(30, 30), cupcake.getPixel(100, 30));
        assertEquals(drawable(R.drawable.final_icing_pink).getPixel(180, 100), cupcake.getPixel(180, 140));
        assertEquals(drawable(R.drawable.final_decorations_red).getPixel(24, 24), cupcake.getPixel(100, 100));
        assertEquals(drawable(R.drawable.final_foil_blue).getPixel(100, 60), cupcake.getPixel(100, 220));

        // the toppings screen sets no result, so the bowl ends with it
        assertTrue(toppings.isFinishing());
        // Passes on whatever code the toppings screen set, which is what the system would deliver
        // to the bowl.
        shadowOf(bowl).receiveResult(started.intent, shadowOf(toppings).getResultCode(), null);
        assertTrue(bowl.isFinishing());
    }

    @Test
    public void homeAsksAndACancelledStepEndsTheBowl() {
        Activity bowl = Robolectric.buildActivity(CupcakeBowlActivity.class).setup().get();
        // Back on the bowl asks first, and the negative answer keeps the bowl open.
        bowl.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(bowl.isFinishing());

        // Milk is dropped straight away, with no earlier ingredients.
        BowlDrop.drop(bowl, R.id.milk);
        IntentForResult started = shadowOf(bowl).getNextStartedActivityForResult();
        Activity step = Robolectric.buildActivity(CupcakeBowlBaseActivity.class, started.intent)
                .setup().get();
        step.findViewById(R.id.home).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(step.getString(R.string.home_cancel_prompt), shadowOf(ask).getMessage().toString());
        assertFalse(step.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(step.isFinishing());
        // Leaving by home reports RESULT_CANCELED, and the bowl finishes when it receives that.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(step).getResultCode());
        shadowOf(bowl).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(bowl.isFinishing());
    }

    @Test
    public void doneAndTheLaterMenusWaitForAnIcing() {
        // Built without an intent, which the toppings screen accepts.
        Activity toppings = Robolectric.buildActivity(CupcakeToppingsActivity.class).setup().get();
        View done = toppings.findViewById(R.id.iamdone);
        // Done stays hidden until an icing is chosen; a foil alone shows neither done nor frame 2.
        assertEquals(View.GONE, done.getVisibility());
        choose(toppings, R.id.foils, R.id.foils_red);
        assertEquals(View.GONE, done.getVisibility());
        assertEquals(View.GONE, toppings.findViewById(R.id.top_frame2).getVisibility());

        choose(toppings, R.id.frosting, R.id.icing_red);
        assertEquals(View.VISIBLE, done.getVisibility());
        // After the icing, frame 1 hides and frames 0, 2, 3 and 4 show.
        assertEquals(View.GONE, toppings.findViewById(R.id.top_frame1).getVisibility());
        for (int frame : new int[] { R.id.top_frame0, R.id.top_frame2, R.id.top_frame3, R.id.top_frame4 })
            assertEquals(View.VISIBLE, toppings.findViewById(frame).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decorationsLandUprightAndSprinklesTurned() {
        Activity toppings = Robolectric.buildActivity(CupcakeToppingsActivity.class).setup().get();
        choose(toppings, R.id.frosting, R.id.icing_white);
        View cake = toppings.findViewById(R.id.tap_area);
        // The layer bitmap is fetched once; the test relies on later taps being drawn into this
        // same bitmap.
        Bitmap layer = toppings_layer(toppings);

        // a 48 px item tapped at 100,60 is drawn from 76,36
        choose(toppings, R.id.decorations, R.id.decorations_green);
        touch(cake, MotionEvent.ACTION_DOWN, 100, 60, 0);
        // 100 - 48/2 = 76 and 60 - 48/2 = 36, so the item is centred on the finger.
        Bitmap placed = Bitmap.createBitmap(layer, 76, 36, 48, 48);
        // sameAs passing means the decoration is drawn pixel for pixel, neither turned nor scaled.
        assertTrue(drawable(R.drawable.final_decorations_green).sameAs(placed));

        // each sprinkle takes a random turn, none of them one in nine times
        choose(toppings, R.id.sprinkles, R.id.sprinkles_green);
        Bitmap sprinkle = drawable(R.drawable.final_sprinkle_green);
        boolean turned = false;
        for (int i = 0; i < 12 && !turned; i++) {
            // Clearing the layer each round leaves only the latest sprinkle in the compared area.
            // The loop stops at the first turned sprinkle, after at most 12 taps.
            layer.eraseColor(0);
            touch(cake, MotionEvent.ACTION_DOWN, 100, 60, 0);
            turned = !sprinkle.sameAs(Bitmap.createBitmap(layer, 76, 36, 48, 48));
        }
        assertTrue(turned);
    }

    @Test
    public void aStepStartedWithoutAnActionDoesNothing() {
        // No intent, so no action extra.
        Activity step = Robolectric.buildActivity(CupcakeBowlBaseActivity.class).setup().get();
        idle(10000);
        assertFalse(step.isFinishing());
        // Even after 10 s the animator view stays hidden and nothing ends the screen.
        assertEquals(View.GONE, step.findViewById(R.id.animator_placeholder).getVisibility());
    }
}
