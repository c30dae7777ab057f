/*
 * Checks that replaying a sound restarts its timing rather than letting the first play's end cut
 * it short. The test plays a sound, advances the main looper clock, plays it again, and then
 * samples `is_sound_playing` on both sides of the expected end. Sounds must be initialised before
 * the animator plays anything.
 */
package com.priridex.utils.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.priridex.android.myplaychef.Sounds;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AnimatorTest {
    @Test
    public void soundPlayedAgainKeepsPlayingForItsOwnLength() {
        // Sounds are initialised from the application before any animator plays them.
        Sounds.init(RuntimeEnvironment.getApplication());
        var animator = new Animator(Robolectric.buildActivity(Activity.class).setup().get()) {
            public void animate() {
                play_sound(Sounds.CHOP); // 1052 ms
            }
        };
        // Timeline: the first play starts at 0 ms, and the replay at 500 ms runs until 500 + 1052
        // = 1552 ms.
        animator.animate();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        animator.animate();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        // At 1100 ms the sound still plays, although the first play alone would have ended at 1052
        // ms.
        assertTrue(animator.is_sound_playing());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // At 1600 ms the clock is past 1552 ms, so the replayed sound has ended.
        assertFalse(animator.is_sound_playing());
    }
}
