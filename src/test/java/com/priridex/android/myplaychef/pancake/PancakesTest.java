/*
 * Plays the pancakes dish from the dish menu's button to a saved creation, then tests edge cases.
 * These are the home and back prompts, results the bowl does not expect, taps during the egg
 * animation, tilting the pan, and replaying the frying game. setUp opens the bowl as the menu
 * starts it. Tests drop ingredients with drop, which starts a step screen for a result, and step
 * plays that screen with touches and flings, waits for it to finish and returns its result to the
 * bowl. The bowl's state runs Bowling, Mixing, Melting, then Battering twice, each time followed
 * by frying, and then the toppings screen.
 */
package com.priridex.android.myplaychef.pancake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priridex.android.myplaychef.BowlDrop;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.SelectDishActivity;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.PancakeFryingAnimator;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PancakesTest {
    /**
     * Built in setUp; tests read its state and ingredients_count fields directly.
     */
    private PancakesBowlActivity bowl;

    @Before
    public void setUp() {
        FreshDB.init().createUser("Ann", 0);
        Sounds.init(RuntimeEnvironment.getApplication());
        // The menu is built each time so that the bowl gets the intent the pancakes button really
        // sends.
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        menu.findViewById(R.id.select_dish_pancakes).performClick();
        // The pancakes button starts the bowl with a plain startActivity, not for a result.
        Intent pancakes = shadowOf(menu).getNextStartedActivity();
        assertEquals(PancakesBowlActivity.class.getName(), pancakes.getComponent().getClassName());
        bowl = Robolectric.buildActivity(PancakesBowlActivity.class, pancakes).setup().get();
        // Runs whatever the bowl posted while starting.
        idle(0);
    }

    /** Job 9, from the dish menu's pancakes button to a saved creation. */
    @Test
    public void bowlToSavedCreation() {
        // Five ingredients, each dropped while the bowl is still Bowling; its view hides once its
        // step has ended.
        for (int id : new int[] {R.id.egg, R.id.butter, R.id.powder, R.id.flour, R.id.milk}) {
            assertEquals(PancakesBowlActivity.State.Bowling, bowl.state);
            drop(id);
            step(id);
            assertEquals(View.GONE, bowl.findViewById(id).getVisibility());
        }
        // With all five in, the bowl moves to Mixing by itself.
        assertEquals(PancakesBowlActivity.State.Mixing, bowl.state);
        step(R.id.mixing_action);
        assertEquals(PancakesBowlActivity.State.Melting, bowl.state);
        // Butter is dropped again, to melt in the pan.
        drop(R.id.butter);
        step(R.id.butter_action);
        // Two pancakes: each takes a fresh butter drop, then batter, then frying.
        for (int cake = 0; cake < 2; cake++) {
            assertEquals(PancakesBowlActivity.State.Battering, bowl.state);
            drop(R.id.butter);
            step(R.id.batter_action);
            step(R.id.frying_action);
        }
        ShadowActivity.IntentForResult next = shadowOf(bowl).getNextStartedActivityForResult();
        assertEquals(R.id.topping_action, next.requestCode);
        PancakesToppingsActivity top = Robolectric.buildActivity(PancakesToppingsActivity.class, next.intent).setup().get();
        idle(0);
        // The toppings bitmap is fetched before tapping, and its pixels are read after the screen
        // draws into it.
        Bitmap toppings = ((BitmapDrawable) ((ImageView) top.findViewById(R.id.toppings_view)).getDrawable()).getBitmap();
        top.findViewById(R.id.toppings).performClick();
        top.findViewById(R.id.blueberry).performClick();
        touch(top.findViewById(R.id.tap_area), MotionEvent.ACTION_DOWN, 130, 130);
        // A blueberry tapped at 130,130 leaves a pixel there that is not fully transparent.
        assertTrue(Color.alpha(toppings.getPixel(130, 130)) > 0);
        top.findViewById(R.id.syrup).performClick();
        top.findViewById(R.id.syrup_maple).performClick();
        // The syrup check at 40,76 waits 1 s of looper time.
        idle(1000);
        assertTrue(Color.alpha(toppings.getPixel(40, 76)) > 0);
        top.findViewById(R.id.iamdone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(top).getNextStartedActivity();
        assertEquals(ViewCreationActivity.class.getName(), view.getComponent().getClassName());
        Creation saved = DBHelper.get().getCreation(view.getLongExtra(Creation.EXTRA_ID, -1));
        assertEquals(Creation.Type.Pancake, saved.type());
        // Pancakes are stored as three layers, unlike the single-layer cupcake.
        assertEquals(3, saved.layers().size());
        assertTrue(top.isFinishing());
        // Gives the bowl the toppings screen's result code, after which the bowl must finish.
        shadowOf(bowl).receiveResult(next.intent, shadowOf(top).getResultCode(), null);
        assertTrue(bowl.isFinishing());
    }

    /** Job 9: the saved creation is the plate as it was on screen, toppings where they were tapped. */
    @Test
    public void savedCreationIsThePlateAsShown() {
        PancakesToppingsActivity top = Robolectric.buildActivity(PancakesToppingsActivity.class).setup().get();
        top.findViewById(R.id.toppings).performClick();
        top.findViewById(R.id.blueberry).performClick();
        View plate = top.findViewById(R.id.tap_area);
        touch(plate, MotionEvent.ACTION_DOWN, 130, 130);
        // Draws the tap area into an offscreen bitmap of the same size to capture what the screen
        // showed.
        Bitmap screen = Bitmap.createBitmap(plate.getWidth(), plate.getHeight(), Bitmap.Config.ARGB_8888);
        plate.draw(new Canvas(screen));
        top.findViewById(R.id.iamdone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        long id = shadowOf(top).getNextStartedActivity().getLongExtra(Creation.EXTRA_ID, -1);
        // Rendering every layer, none skipped, must reproduce that capture exactly.
        assertTrue(screen.sameAs(Creation.renderLayers(top, id, 0, false)));
    }

    /** Home and back ask first; a step left by its home button ends the whole flow. */
    @Test
    public void homeAsksAndACancelledStepEndsTheFlow() {
        bowl.findViewById(R.id.home).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The home button shows the cancel prompt; the negative answer closes it and keeps the
        // bowl.
        assertEquals(bowl.getString(R.string.home_cancel_prompt), shadowOf(asked).getMessage());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(asked.isShowing());
        // Back opens a prompt too, instead of leaving at once.
        bowl.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(bowl.isFinishing());
        drop(R.id.egg);
        Intent intent = shadowOf(bowl).getNextStartedActivityForResult().intent;
        Activity step = Robolectric.buildActivity(PancakesBowlBaseActivity.class, intent).setup().get();
        step.findViewById(R.id.home).performClick();
        // Yes on the step's prompt finishes the step, and its result ends the bowl as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(step.isFinishing());
        shadowOf(bowl).receiveResult(intent, shadowOf(step).getResultCode(), null);
        assertTrue(bowl.isFinishing());
    }

    /** Results the flow does not expect: an id with no view and an unknown result code change nothing. */
    @Test
    public void unknownResultsLeaveTheCountAlone() {
        // R.id.cake has no view in the bowl, and RESULT_FIRST_USER is neither OK nor cancelled.
        bowl.onActivityResult(R.id.cake, Activity.RESULT_OK, null);
        bowl.onActivityResult(R.id.egg, Activity.RESULT_FIRST_USER, null);
        idle(0);
        // The count is still the starting five, and the egg is still shown.
        assertEquals(5, bowl.ingredients_count);
        assertEquals(View.VISIBLE, bowl.findViewById(R.id.egg).getVisibility());
        assertEquals(PancakesBowlActivity.State.Bowling, bowl.state);
        assertNull(shadowOf(bowl).getNextStartedActivity());
        assertFalse(bowl.isFinishing());
    }

    /** Job 9: a fourth tap while the egg drops into the bowl skips no crack level. */
    @Test
    public void aTapWhileTheEggDropsSkipsNoLevel() {
        // The egg step is built with the egg action and set up; taps go to its animator view.
        ImageView egg = (ImageView) open(R.id.egg).setup().get().findViewById(R.id.animator_placeholder);
        // Three taps crack the egg, and the fourth comes while it drops.
        for (int i = 0; i < 4; i++) touch(egg, MotionEvent.ACTION_DOWN, 10, 10);
        idle(100);
        // After 100 ms the crack level must be exactly 3.
        assertEquals(3, egg.getDrawable().getLevel());
    }

    /** Job 9: once the butter has been dragged and let go, tilting the pan moves it again. */
    @Test
    public void tiltMovesTheButterAfterADrag() {
        // Only created, so that the sensor can be added before start and resume.
        ActivityController<PancakesBowlBaseActivity> c = open(R.id.butter_action).create();
        ShadowSensorManager sensors = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
        // The shadow sensor manager knows only the sensors added to it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        c.start().postCreate(null).resume().visible();
        idle(0);
        View pan = c.get().findViewById(R.id.animator_placeholder), piece = c.get().findViewById(R.id.piece);
        int[] at = new int[2];
        piece.getLocationOnScreen(at);
        // Centre of the butter piece in screen coordinates, used as the touch point on the pan.
        int x = at[0] + piece.getWidth() / 2, y = at[1] + piece.getHeight() / 2;
        touch(pan, MotionEvent.ACTION_DOWN, x, y);
        // A 40 px drag to the left and a release, so the tilt comes after a finished drag.
        touch(pan, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(pan, MotionEvent.ACTION_UP, x - 40, y);
        int left = piece.getLeft();
        // Five orientation events with 30 as the third value; the piece must then lie further
        // right than the drag left it.
        for (int i = 0; i < 5; i++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {0, 0, 30}).build());
        idle(100);
        assertTrue(piece.getLeft() > left);
    }

    /** Job 9: a frying game played again shows the cake again. */
    @Test
    public void aSecondFryingGameShowsTheCake() {
        // Created but not started, so only the animator below runs the game.
        Activity step = open(R.id.frying_action).create().get();
        PancakeFryingAnimator fry = new PancakeFryingAnimator(step, Sounds.FRYING, R.drawable.pancake_pan,
                R.drawable.flip_cake_1, R.drawable.flip_cake_2);
        View cake = step.findViewById(R.id.cake);
        for (int run = 0; run < 2; run++) {
            // Each run starts the game again, and the cake must show each time.
            fry.animate();
            assertEquals(View.VISIBLE, cake.getVisibility());
            // 7 s lets the first side fry before the flip.
            idle(7000);
            // An upward fling flips the cake, and 8 s later it is gone.
            fling(step.findViewById(R.id.animator_placeholder), -1);
            idle(8000);
            assertEquals(View.GONE, cake.getVisibility());
        }
    }

    /**
     * Returns the builder with no lifecycle run, so a test can stop after create or add sensors
     * first.
     */
    private static ActivityController<PancakesBowlBaseActivity> open(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PancakesBowlBaseActivity.class);
        return Robolectric.buildActivity(PancakesBowlBaseActivity.class, intent.putExtra(PancakesBowlBaseActivity.ACTION, action));
    }

    /** Runs the step that the bowl started, finishing it as a finger does, and hands back its result. */
    private void step(int action) {
        Intent intent = shadowOf(bowl).getNextStartedActivityForResult().intent;
        // The step's action travels in the ACTION extra; 0 means it is missing.
        assertEquals(action, intent.getIntExtra(PancakesBowlBaseActivity.ACTION, 0));
        Activity step = Robolectric.buildActivity(PancakesBowlBaseActivity.class, intent).setup().get();
        idle(0);
        View p = step.findViewById(R.id.animator_placeholder);
        if (action == R.id.egg) {
            // Three taps crack the egg.
            for (int i = 0; i < 3; i++) touch(p, MotionEvent.ACTION_DOWN, 10, 10);
        } else if (action == R.id.mixing_action) {
            touch(p, MotionEvent.ACTION_DOWN, 10, 10);
            // Ten moves alternate between y 210 and y 10 (odd i gives 210, even i gives 10) to rub
            // the batter.
            for (int i = 1; i <= 10; i++) touch(p, MotionEvent.ACTION_MOVE, 10, 10 + 200 * (i % 2));
        } else if (action == R.id.frying_action) {
            ViewGroup pan = (ViewGroup) step.findViewById(R.id.main_layout);
            // The child count is saved before frying so that the flip can be shown to remove every
            // bubble.
            int views = pan.getChildCount();
            idle(7000);
            assertTrue(pan.getChildCount() > views); // bubbles while the first side fries
            fling(p, -1);
            // After the flip the pan is back to its count from before frying.
            assertEquals(views, pan.getChildCount());
        } else if (action != R.id.butter_action) {
            fling(p, 1);
        }
        // Every step must end within 8 s of its gesture.
        idle(8000);
        assertTrue(step.isFinishing());
        shadowOf(bowl).receiveResult(intent, shadowOf(step).getResultCode(), null);
        // Lets the bowl act on the result before the next drop.
        idle(0);
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within ms.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once it has been dispatched.
        e.recycle();
    }

    /** A quick stroke down (dir 1) or up (dir -1). */
    private static void fling(View v, int dir) {
        long t = SystemClock.uptimeMillis();
        // A downward fling runs through y 10, 60, 110, 160; an upward one runs through 160, 110,
        // 60, 10.
        int y = dir > 0 ? 10 : 160;
        for (int i = 0; i < 4; i++) {
            // The first event is the down, the last the up, and the two between are moves, 10 ms
            // apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 20, y + dir * 50 * i, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Drags the ingredient view onto the bowl as a finger does. */
    private void drop(int id) {
        // The idle lets the drop start its step before step reads the started intent.
        BowlDrop.drop(bowl, id);
        idle(0);
    }
}
