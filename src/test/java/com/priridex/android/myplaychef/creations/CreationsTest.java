/*
 * Tests the creations screens against a fresh database in which Ann is the current chef. It covers
 * the grid of thumbnails, viewing, saving, trashing and eating a creation, the plate each dish
 * type is served on, and how Creation renders layers. Each test builds its creations with add,
 * which writes two solid PNG layer files into app storage and stores a row naming them. It then
 * opens an activity through open and drives it with clicks, key events and dialog buttons. Native
 * graphics mode makes the bitmaps hold real pixels that the assertions can read.
 */
package com.priridex.android.myplaychef.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    /**
     * Opaque ARGB colours that rendered pixels are compared against exactly.
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;
    private final Context context = RuntimeEnvironment.getApplication();
    private DBHelper db;
    /**
     * Counts the layer files this test has written, so that names are unique. JUnit makes a new
     * instance for each test, so the first add in a test always writes layer0 and layer1, which
     * the trash test relies on.
     */
    private int layers;

    @Before
    public void setUp() {
        // Drops any DBHelper left by an earlier test before one is made on this test's
        // application.
        db = FreshDB.init();
        // A created chef becomes current, so add stores creations under Ann unless a test creates
        // another chef.
        db.createUser("Ann", 0);
    }

    /** A creation of the current chef: a 60x30 red base layer under a 12x12 blue one. */
    private long add(Creation.Type type) throws Exception {
        // Names are joined by one space, with the 60x30 base listed first; the render test asserts
        // that later layers are drawn over it, centred.
        String names = layer(60, 30, RED) + " " + layer(12, 12, BLUE);
        // The two zeros are passed as they stand, the type goes in by its enum name, and
        // addCreation returns the new row id.
        return db.addCreation(context, Creation.load_creation(0, 0, type.name(), names));
    }

    private String layer(int w, int h, int color) throws Exception {
        // Post-increment: the first call in a test yields layer0 and the next yields layer1.
        String name = "layer" + layers++;
        // Mode 0 writes a private file in the app's files directory, which is where
        // getFileStreamPath looks in the trash test.
        try (OutputStream out = context.openFileOutput(name, 0)) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            // PNG keeps colours exactly, so pixels read back from renders equal RED and BLUE.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return name;
    }

    /**
     * force travels as the back_force_creations extra, which decides where leaving leads. setup
     * runs the activity through create, start, resume and visible.
     */
    private static <T extends Activity> T open(Class<T> cls, long id, boolean force) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(Creation.EXTRA_ID, id).putExtra("back_force_creations", force);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // Fails with an exception, rather than returning null, when the view holds no bitmap
        // drawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void answer(int button) {
        // Takes the newest dialog, so call this only right after the click that showed the dialog
        // to be answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Button handlers may post work; idling the main looper runs that work before the test
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsCurrentChefsThumbnailsAndTapOpensOne() throws Exception {
        // Bob is current when the pasta is added. Creating Cid makes Cid current, so only the
        // sandwich and the cupcake belong to the grid's chef.
        db.createUser("Bob", 0);
        add(Creation.Type.Pasta);
        db.createUser("Cid", 0);
        add(Creation.Type.Sandwich);
        long second = add(Creation.Type.Cupcake);

        CreationsActivity grid = Robolectric.setupActivity(CreationsActivity.class);
        // Lets the grid lay out its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView view = (GridView) grid.findViewById(R.id.creations);
        // Two cells, not three, because Bob's pasta is left out.
        assertEquals(2, view.getChildCount());
        ImageView cell = (ImageView) view.getChildAt(1);
        // Each cell is a third of the screen width less 20 px.
        assertEquals(grid.getResources().getDisplayMetrics().widthPixels / 3 - 20, cell.getLayoutParams().width);
        // The thumbnail is a third of the 60 px base layer: 60 / 3 = 20.
        assertEquals(20, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

        // Position 1 is Cid's second creation, so the started intent must carry that creation's
        // id.
        view.performItemClick(cell, 1, 0);
        // The grid starts the viewer for a result, not with a plain startActivity.
        Intent started = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(ViewCreationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second, started.getLongExtra(Creation.EXTRA_ID, -1));
    }

    @Test
    public void creationShowsItsChefAndEatOpensEating() throws Exception {
        long id = add(Creation.Type.Sandwich);
        ViewCreationActivity view = open(ViewCreationActivity.class, id, false);
        assertEquals("Created by Ann", ((TextView) view.findViewById(R.id.title)).getText().toString());
        // The picture is as wide as the 60 px base layer.
        assertEquals(60, bitmap(view, R.id.creation).getWidth());

        view.findViewById(R.id.eat).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(EatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(Creation.EXTRA_ID, -1));
        // Eating replaces the viewer rather than stacking on top of it.
        assertTrue(view.isFinishing());
    }

    @Test
    public void saveWritesNamedPictureOrSaysStorageIsMissing() throws Exception {
        ViewCreationActivity view = open(ViewCreationActivity.class, add(Creation.Type.Sandwich), false);
        // With storage removed, save only shows a message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        view.findViewById(R.id.save).performClick();
        assertEquals(view.getString(R.string.external_storage_not_mounted_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view.findViewById(R.id.save).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_input)).setText("lunch");
        // The name typed into the dialog's text field becomes the file name, with .png added.
        answer(DialogInterface.BUTTON_POSITIVE);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lunch.png");
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(file)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(60, saved.getWidth());
        // The saved picture holds the blue top layer as well as the red base.
        assertEquals(BLUE, saved.getPixel(30, 5));
    }

    @Test
    public void trashAsksThenDeletesRowAndLayerFiles() throws Exception {
        long id = add(Creation.Type.Pasta);
        ViewCreationActivity view = open(ViewCreationActivity.class, id, false);
        view.findViewById(R.id.trash).performClick();
        // A negative answer leaves the row in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(db.getCreation(id));

        view.findViewById(R.id.trash).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getCreation(id));
        // Trashing removes the layer files too, not only the row.
        assertFalse(context.getFileStreamPath("layer0").exists());
        assertFalse(context.getFileStreamPath("layer1").exists());
        assertTrue(view.isFinishing());
    }

    @Test
    public void backOpensTheGridOnlyAfterAFinishedDish() throws Exception {
        long id = add(Creation.Type.Sandwich);
        // force true stands for arriving from a finished dish.
        ViewCreationActivity done = open(ViewCreationActivity.class, id, true);
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CreationsActivity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());

        ViewCreationActivity viewed = open(ViewCreationActivity.class, id, false);
        viewed.findViewById(R.id.doors).performClick();
        // Without force, leaving only finishes the viewer and starts nothing.
        assertNull(shadowOf(viewed).getNextStartedActivity());
        assertTrue(viewed.isFinishing());
    }

    @Test
    public void biteOrYummyThenLeavingEatsTheCreation() throws Exception {
        long bitten = add(Creation.Type.Sandwich), kept = add(Creation.Type.Sandwich), yummy = add(Creation.Type.Cupcake);
        EatActivity eat = open(EatActivity.class, bitten, false);
        // A touch at 5,5 takes a bite out of the shown picture.
        eat.findViewById(R.id.tap_area).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Bitmap b = bitmap(eat, R.id.creation);
        int eaten = 0;
        // Counts pixels whose alpha, the top 8 bits, is zero; a bite must leave at least one.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) >>> 24 == 0) eaten++;
        assertTrue(eaten > 0);
        // Back after a bite deletes the creation and finishes the screen.
        eat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(db.getCreation(bitten));
        assertTrue(eat.isFinishing());

        eat = open(EatActivity.class, kept, false);
        // Back with no bite keeps the creation.
        eat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(db.getCreation(kept));

        // Yummy deletes the creation without any bite.
        open(EatActivity.class, yummy, false).findViewById(R.id.yummy).performClick();
        assertNull(db.getCreation(yummy));
    }

    @Test
    public void eachTypeShowsOnItsOwnPlate() throws Exception {
        // Pancakes use the isometric plate and image and show only the 12 px top layer, skipping
        // the base.
        EatActivity eat = open(EatActivity.class, add(Creation.Type.Pancake), false);
        assertEquals(R.drawable.final_pancakes_plate, plate(eat, R.id.plate_isometric));
        assertEquals(12, bitmap(eat, R.id.creation_isometric).getWidth());

        eat = open(EatActivity.class, add(Creation.Type.Pasta), false);
        // Pasta uses the plain plate view but also shows only the top layer.
        assertEquals(R.drawable.final_pasta_plate, plate(eat, R.id.plate));
        assertEquals(12, bitmap(eat, R.id.creation).getWidth());

        // These two types get no plate drawable and show the whole 60 px picture.
        for (Creation.Type type : new Creation.Type[] { Creation.Type.Cupcake, Creation.Type.Sandwich }) {
            eat = open(EatActivity.class, add(type), false);
            assertNull(((ImageView) eat.findViewById(R.id.plate)).getDrawable());
            assertEquals(60, bitmap(eat, R.id.creation).getWidth());
        }
    }

    private static int plate(Activity activity, int id) {
        // Reads, through the drawable's Robolectric shadow, the resource id the drawable was built
        // from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void layersStackCentredAfterTheSkippedOnesAndThumbIsAThird() throws Exception {
        long id = add(Creation.Type.Pasta);
        // The third argument is the number of bottom layers to skip; 0 draws them all.
        Bitmap all = Creation.renderLayers(context, id, 0, false);
        assertEquals(60, all.getWidth());
        assertEquals(30, all.getHeight());
        // Centred horizontally: (60 - 12) / 2 = 24, so columns 24 to 35 are blue and columns 23
        // and 36 stay red.
        assertEquals(BLUE, all.getPixel(24, 10));
        assertEquals(BLUE, all.getPixel(35, 10));
        assertEquals(RED, all.getPixel(23, 10));
        assertEquals(RED, all.getPixel(36, 10));
        // Row 25 is below the 12 px blue square, so the base shows there.
        assertEquals(RED, all.getPixel(30, 25));

        // Skipping one layer leaves only the blue square, and the result takes that square's size.
        Bitmap top = Creation.renderLayers(context, id, 1, false);
        assertEquals(12, top.getWidth());
        assertEquals(BLUE, top.getPixel(0, 0));

        Bitmap thumb = Creation.thumb(context, id);
        // 60x30 divided by three gives 20x10.
        assertEquals(20, thumb.getWidth());
        assertEquals(10, thumb.getHeight());
    }

    /** A creation whose layer file is missing is still saved, with no thumbnail. */
    @Test
    public void unrenderableCreationIsSavedWithoutThumb() {
        // The layer name refers to a file that was never written.
        long id = db.addCreation(context, Creation.load_creation(0, 0, "Pasta", "missing"));
        assertNotNull(db.getCreation(id));
        // The creation cannot be rendered, so there is no thumbnail, yet its row exists.
        assertNull(Creation.thumb(context, id));
    }
}
