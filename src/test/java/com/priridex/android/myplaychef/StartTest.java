/*
 * Checks the title screen, the first run of the dish menu, and the sound toggle. Setup resets the
 * database and replaces the shared SoundLoop, so the counts from static state start fresh in each
 * test. Back is simulated by calling onKeyDown directly, and the dish-menu test also uses that
 * helper. Results are read from the recorded intents, the preferences named "totchef" and the
 * static sound state.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshDB.init();
        // SoundLoop is shared through a static field, so a new instance keeps another test's
        // commit count from leaking in.
        SoundLoop.loop = new SoundLoop();
    }

    static void back(Activity activity) {
        // Calls the activity's key handler directly with a back key-down event, so no key dispatch
        // through the window is needed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launcherShowsTitleAndGetCookinOpensDishMenu() throws Exception {
        // The launcher intent resolves to LoadScreenActivity, the title screen.
        Activity title = StartAppTest.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(LoadScreenActivity.class, title.getClass());
        Button start = (Button) title.findViewById(R.id.start_button);
        assertEquals(app.getString(R.string.get_cookin), start.getText().toString());

        start.performClick();
        ShadowActivity.IntentForResult next = shadowOf(title).getNextStartedActivityForResult();
        assertEquals(SelectDishActivity.class.getName(), next.intent.getComponent().getClassName());
        // The dish menu is started for a result with the title screen's home request code.
        assertEquals(LoadScreenActivity.REQUEST_CODE_HOME, next.requestCode);

        assertFalse(title.isFinishing());
        // Back on the title screen finishes it.
        back(title);
        assertTrue(title.isFinishing());
    }

    @Test
    public void firstRunOpensChefCreationAndCancelClosesMenu() {
        SelectDishActivity menu = Robolectric.buildActivity(SelectDishActivity.class).setup().get();
        // With no chef in the database, the menu starts chef creation as soon as it opens.
        ShadowActivity.IntentForResult create = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CreateChefActivity.class.getName(), create.intent.getComponent().getClassName());

        // If chef creation is cancelled, the dish menu finishes too.
        shadowOf(menu).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void soundButtonFlipsSettingIconAndLoop() {
        LoadScreenActivity title = Robolectric.buildActivity(LoadScreenActivity.class).setup().get();
        ImageView audio = (ImageView) title.findViewById(R.id.audio_button);
        // With sound on, the loop has one committer and a player exists.
        assertEquals(1, SoundLoop.get().commiters_count);
        assertNotNull(Sounds.player);

        // Turning sound off stores audio_on false, switches the icon, drops the loop's committer
        // and clears the player; the second click reverses each of these.
        audio.performClick();
        assertFalse(title.getSharedPreferences("totchef", Context.MODE_PRIVATE).getBoolean("audio_on", true));
        assertEquals(R.drawable.button_sound_off, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertEquals(0, SoundLoop.get().commiters_count);
        assertEquals(null, Sounds.player);

        audio.performClick();
        assertTrue(title.getSharedPreferences("totchef", Context.MODE_PRIVATE).getBoolean("audio_on", false));
        assertEquals(R.drawable.button_sound_on, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertEquals(1, SoundLoop.get().commiters_count);
        assertNotNull(Sounds.player);
    }
}
