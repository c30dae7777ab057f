/*
 * Base activity that removes the title bar and status bar and keeps an audio on/off setting in
 * step with an optional audio button and the shared SoundLoop. The setting is stored as "audio_on"
 * in private preferences. onStart applies the stored setting (default on) and wires the button,
 * and a tap flips the setting and persists it. onStop forces audio off without touching the stored
 * value, so the next onStart restores it. Menu, search and back keys are consumed and routed to
 * empty hooks that subclasses override.
 */
package com.priridex.utils.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.SoundLoop;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FullScreenActivity extends Activity {
    /**
     * True between a SoundLoop commit and its release, so repeated enable or disable calls never
     * commit or release twice in a row.
     */
    boolean audio_started = false;

    /**
     * No-op click listener, protected so subclasses can reuse it.
     */
    protected DialogInterface.OnClickListener on_no = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    protected DialogInterface.OnCancelListener on_cancel = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    /**
     * Static and takes any Activity; requestWindowFeature must run before content is added or
     * Android throws, so this belongs in onCreate ahead of setContentView.
     */
    public static void make_fullscreen(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        make_fullscreen(this);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so audio resumes after onStop silenced it; findViewById finds the
        // button only if the subclass has set its content view by now.
        init_audio_button();

        super.onStart();
    }

    private void init_audio_button() {
        enable_audio(get_audio_enabled());
        View v = findViewById(R.id.audio_button);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    on_audio_click();
                }
            });
        }

    }

    /**
     * Example: with nothing stored the setting reads true, so a tap turns audio off, releases the
     * loop and commits false synchronously.
     */
    protected void on_audio_click() {
        boolean audio_on = get_audio_enabled();

        enable_audio(!audio_on);

        SharedPreferences prefs = get_prefs();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("audio_on", !audio_on);
        ed.commit();
    }

    private boolean get_audio_enabled() {
        SharedPreferences prefs = get_prefs();
        return prefs.getBoolean("audio_on", true);
    }

    private SharedPreferences get_prefs() {
        return getSharedPreferences("totchef", MODE_PRIVATE);
    }

    /**
     * A missing audio_button only skips the icon change; every call also sends an analytics event,
     * including the forced off from onStop.
     */
    private void enable_audio(boolean enabled) {

        View v = findViewById(R.id.audio_button);
        ImageView audio = null;
        if (v != null) {
            audio = (ImageView)v;
        }

        if (enabled) {
            if (audio != null) {
                audio.setImageResource(R.drawable.button_sound_on);
            }

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("button_tapped", "myplay chef sound turned: ON");
            FlurryAgent.onEvent("User Options Settings", parameters);

            onStartSoundLoop();
        } else {
            if (audio != null) {
                audio.setImageResource(R.drawable.button_sound_off);
            }

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("button_tapped", "myplay chef sound turned: OFF");
            FlurryAgent.onEvent("User Options Settings", parameters);

            onStopSoundLoop();
        }

    }

    protected void onStartSoundLoop() {
        // audio_supported lets a subclass return false to make both start and stop no-ops.
        if (audio_supported() && !audio_started) {
            SoundLoop.get().commit();
            audio_started = true;
        }
    }

    protected boolean audio_supported() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Silences audio on every stop but leaves the stored preference, which onStart reads
        // again.
        enable_audio(false);
    }

    protected void onStopSoundLoop() {
        if (audio_supported() && audio_started) {
            SoundLoop.get().release();
            audio_started = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu, search and back return true, so the platform default, such as back finishing the
        // activity, does not run unless the hook does it.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                onMenu();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                onSearch();
                break;
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Empty hooks that subclasses override to react to these keys.
     */
    protected void onMenu() { }

    protected void onSearch() { }
    protected void onBack() { }

}
