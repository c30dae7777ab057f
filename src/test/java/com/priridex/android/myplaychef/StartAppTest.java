/*
 * Launches the app as a user would and saves a PNG of each screen on the way. The path runs from
 * the launcher activity to the dish menu, and on first run on to chef creation. Each screen is
 * built from the intent that the previous one started, and the looper is idled so that posted work
 * completes. Native graphics mode is used so that drawing the decor view produces real pixels in
 * the saved files.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the manifest's launcher activity as a user would, goes on
 * through the screens it opens and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void start() throws Exception {
        // An empty database makes the dish menu open chef creation, which the last step relies on.
        FreshDB.init();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the test follows whatever activity is
        // declared as the entry point.
        Activity title = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(title, "1-title");
        title.findViewById(R.id.start_button).performClick();
        // The start button's intent is the next one recorded, so it is replayed to build the dish
        // menu.
        Activity menu = open(shadowOf(title).getNextStartedActivityForResult().intent);
        save(menu, "2-dish-menu");
        // First run: no chef yet, so the dish menu opens chef creation.
        Activity chef = open(shadowOf(menu).getNextStartedActivityForResult().intent);
        assertEquals(CreateChefActivity.class, chef.getClass());
        save(chef, "3-create-chef");
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so any screen an intent
        // points to can be built.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Work that a screen posts during setup runs before the screen is returned or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen has to be set up before
        // it is saved.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The target/screens directory is created relative to the working directory when it is
        // missing.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
