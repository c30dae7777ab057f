/*
 * Robolectric tests for the pasta screens: boiling, colander, then toppings, ending in a saved
 * creation. Each test builds each activity from the intent the previous one started, so the
 * screens are chained by hand rather than by the system. The helpers click views, send touch
 * gestures, move the paused main looper clock forward, read the resource id behind a shown
 * drawable, and read the toppings bitmap pixel by pixel. Before each test the database is reset
 * and one user is created, so a creation read back by id comes from that test.
 */
package com.priridex.android.myplaychef.pasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the getPixel checks on the toppings
 * layer need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PastaTest {

    @Before
    public void setUp() {
        // Runs before every test, so nothing saved by one test is seen by the next.
        FreshDB.init().createUser("Ann", 0);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due; idle(0)
        // runs only the work already due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Touches v at the given points, 10 ms apart: down at the first, up at the last. */
    private static void touch(View v, int... xy) {
        // Every event shares down time t, and the event for pair i/2 is stamped t + 5*i, so with i
        // stepping by 2 the points land 10 ms apart; three points give 0, 10 and 20 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The down test comes first, so a single point sends only ACTION_DOWN with no matching
            // ACTION_UP, which is how the taps below are made.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The coordinates are sent to v directly, so they are local to v, not to the screen.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, action, xy[i], xy[i + 1], 0));
        }
    }

    private static int resId(Activity activity, int id) {
        // Robolectric's shadow records which resource the drawable was inflated from; this lets
        // the test compare images by resource id instead of by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap toppings(Activity activity) {
        ImageView v = (ImageView) activity.findViewById(R.id.toppings_view);
        // The cast only works while the toppings view holds a BitmapDrawable; the tap tests read
        // pixels from this same bitmap after a later tap, so they expect taps to draw into it.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static void answer(int button) {
        // Presses a button on the dialog shown most recently, then runs the work that the press
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void pastaGoesFromThePotToASavedCreation() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before they are clicked.
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        click(menu, R.id.select_dish_dinner);
        // The boiling screen is built from the intent that the menu started for a result, so it
        // receives the same extras that a real launch would.
        PastaBoilingActivity boiling = Robolectric.buildActivity(PastaBoilingActivity.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        click(boiling, R.id.pasta);
        click(boiling, R.id.spaghetti);
        // 2500 ms is long enough for the boil to end, start the next screen and finish this one.
        idle(2500);
        assertTrue(boiling.isFinishing());

        Intent next = shadowOf(boiling).getNextStartedActivity();
        PastaColanderActivity colander = Robolectric.buildActivity(PastaColanderActivity.class, next).setup().get();
        // A straight downward drag from y 50 to y 250 at x 100, ending with a lift, tips the pasta
        // out of the colander.
        touch(colander.findViewById(R.id.animator_placeholder), 100, 50, 100, 150, 100, 250);
        idle(0);
        assertTrue(colander.isFinishing());

        next = shadowOf(colander).getNextStartedActivity();
        PastaToppingsActivity toppings = Robolectric.buildActivity(PastaToppingsActivity.class, next).setup().get();
        // The spaghetti chosen in the pot is the base image on the toppings screen.
        assertEquals(R.drawable.final_spaghetti, resId(toppings, R.id.pasta));
        click(toppings, R.id.sauce);
        click(toppings, R.id.tomato);
        idle(500);
        click(toppings, R.id.cheese);
        click(toppings, R.id.parmesan);
        idle(100);
        View grater = toppings.findViewById(R.id.animator_placeholder);
        int[] piece = new int[2];
        // The drag starts 5 px inside the piece's top left corner, then rubs 40 px across the
        // middle of the grater, from 20 px left of centre to 20 px right.
        toppings.findViewById(R.id.piece).getLocationOnScreen(piece);
        int x = grater.getWidth() / 2, y = grater.getHeight() / 2;
        touch(grater, piece[0] + 5, piece[1] + 5, x - 20, y, x, y, x + 20, y);
        idle(1500);
        // After the grating time has passed, the grater view is hidden.
        assertEquals(View.GONE, grater.getVisibility());
        click(toppings, R.id.herbs);
        click(toppings, R.id.basil);
        // A single-point tap places the basil near the top of the plate at (130, 30); the shrimp
        // tap below goes near the bottom at (130, 230).
        touch(toppings.findViewById(R.id.tap_area), 130, 30);
        click(toppings, R.id.toppings);
        click(toppings, R.id.shrimp);
        touch(toppings.findViewById(R.id.tap_area), 130, 230);
        // sauce in the middle, basil above it, shrimp below
        for (int at : new int[] {130, 30, 230})
            assertFalse(Color.TRANSPARENT == toppings(toppings).getPixel(130, at));

        click(toppings, R.id.iamdone);
        // Confirming the done prompt saves the dish and opens the view screen for it.
        answer(DialogInterface.BUTTON_POSITIVE);
        next = shadowOf(toppings).getNextStartedActivity();
        assertEquals(ViewCreationActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 is used only if the intent carries no creation id.
        long id = next.getLongExtra(Creation.EXTRA_ID, -1);
        Creation creation = DBHelper.get().getCreation(id);
        assertEquals(Creation.Type.Pasta, creation.type());
        assertEquals(2, creation.layers().size());
        assertTrue(toppings.isFinishing());
    }

    @Test
    public void firstPastaChosenReachesTheColanderAsItsOwnImage() {
        // Each row holds the button to press, the image shown while the pasta boils (which is also
        // the one passed on), and the image expected in the colander.
        int[][] pastas = {
            {R.id.alphabet, R.drawable.final_alphabets, R.drawable.colander_alphabets},
            {R.id.farfelle, R.drawable.final_farfelle, R.drawable.colander_farfelle},
            {R.id.macaroni, R.drawable.final_macaroni, R.drawable.colander_macaroni},
            {R.id.rotini, R.drawable.final_rotini, R.drawable.colander_rotini},
            {R.id.spaghetti, R.drawable.final_spaghetti, R.drawable.colander_spaghetti},
            {R.id.rotelle, R.drawable.final_rotelle, R.drawable.colander_rotelle},
        };
        for (int[] pasta : pastas) {
            PastaBoilingActivity boiling = Robolectric.buildActivity(PastaBoilingActivity.class).setup().get();
            click(boiling, R.id.pasta);
            click(boiling, pasta[0]);
            // a second choice is ignored
            click(boiling, pasta[0] == R.id.rotelle ? R.id.alphabet : R.id.rotelle);
            assertEquals(pasta[1], resId(boiling, R.id.pasta_placeholder));
            idle(2500);
            Intent next = shadowOf(boiling).getNextStartedActivity();
            // A second read returns null, so the boil started exactly one screen.
            assertNull(shadowOf(boiling).getNextStartedActivity());
            // The pasta_id extra carries the image resource of the boiled pasta, not the id of the
            // button pressed.
            assertEquals(pasta[1], next.getIntExtra("pasta_id", 0));
            PastaColanderActivity colander = Robolectric.buildActivity(PastaColanderActivity.class, next).setup().get();
            assertEquals(pasta[2], resId(colander, R.id.pasta_placeholder));
        }
    }

    @Test
    public void leavingAfterThePickAndComingBackBoilsAndMovesOn() {
        // The controller is kept so the test can stop and restart the activity's lifecycle.
        ActivityController<PastaBoilingActivity> controller = Robolectric.buildActivity(PastaBoilingActivity.class).setup();
        PastaBoilingActivity boiling = controller.get();
        click(boiling, R.id.pasta);
        click(boiling, R.id.macaroni);
        idle(1000);
        // The activity stops 1 s into the boil; the next 3000 ms would pass the 2500 ms boil time,
        // yet no screen may start while it is stopped.
        controller.pause().stop();
        idle(3000);
        assertNull(shadowOf(boiling).getNextStartedActivity());
        controller.restart().resume();
        ImageView bubble = (ImageView) boiling.findViewById(R.id.bubble0);
        // The bubble image is cleared so that seeing it set again proves the animation restarted
        // after resume.
        bubble.setImageDrawable(null);
        idle(500);
        assertTrue(bubble.getDrawable() != null);
        assertEquals(View.VISIBLE, boiling.findViewById(R.id.pasta_placeholder).getVisibility());
        // 2000 more ms after the restart is enough to finish the boil and start the colander.
        idle(2000);
        assertEquals(R.drawable.final_macaroni, shadowOf(boiling).getNextStartedActivity().getIntExtra("pasta_id", 0));
    }

    @Test
    public void tapsOffThePlatePlaceNothing() {
        PastaToppingsActivity toppings = Robolectric.buildActivity(PastaToppingsActivity.class).setup().get();
        click(toppings, R.id.toppings);
        click(toppings, R.id.meatball);
        View tap = toppings.findViewById(R.id.tap_area);
        // w and h are the last pixel indices, so the four taps hit the four corners of the tap
        // area.
        int w = tap.getWidth() - 1, h = tap.getHeight() - 1;
        touch(tap, 0, 0);
        touch(tap, w, 0);
        touch(tap, 0, h);
        touch(tap, w, h);
        Bitmap layer = toppings(toppings);
        // Every 4th pixel in each direction is checked, a sample of the whole layer that must stay
        // fully transparent.
        for (int x = 0; x < layer.getWidth(); x += 4)
            for (int y = 0; y < layer.getHeight(); y += 4)
                assertEquals(Color.TRANSPARENT, layer.getPixel(x, y));
        // A tap in the middle of the area must draw, which shows the corner taps failed only
        // because of where they were.
        touch(tap, w / 2, h / 2);
        assertFalse(Color.TRANSPARENT == layer.getPixel(w / 2, h / 2));
    }

    /** Job 10: oregano tapped 25 px right of the plate or 30 px below it is not moved onto the rim. */
    @Test
    public void tapsBesideThePlatePlaceNothing() {
        PastaToppingsActivity toppings = Robolectric.buildActivity(PastaToppingsActivity.class).setup().get();
        click(toppings, R.id.herbs);
        click(toppings, R.id.oregano);
        idle(500);
        View plate = toppings.findViewById(R.id.plate);
        int[] at = new int[2];
        // The position is taken in window coordinates because the taps are sent to the decor view,
        // which dispatches them by window position.
        plate.getLocationInWindow(at);
        View window = toppings.getWindow().getDecorView();
        touch(window, at[0] + plate.getWidth() + 25, at[1] + 130);
        touch(window, at[0] + 130, at[1] + plate.getHeight() + 30);
        Bitmap layer = toppings(toppings);
        for (int x = 0; x < layer.getWidth(); x += 4)
            for (int y = 0; y < layer.getHeight(); y += 4)
                assertEquals(Color.TRANSPARENT, layer.getPixel(x, y));
    }

    /** Job 10: a colander stopped while it shows its drops leaves no recycled bitmap on screen. */
    @Test
    public void stoppedColanderStillDraws() {
        ActivityController<PastaColanderActivity> c = Robolectric.buildActivity(PastaColanderActivity.class).setup();
        idle(200);
        View front = c.get().findViewById(R.id.colander_front);
        c.pause().stop();
        // This test has no assertion: it passes if drawing the stopped colander's front view into
        // an off-screen canvas does not throw.
        front.draw(new Canvas(Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
