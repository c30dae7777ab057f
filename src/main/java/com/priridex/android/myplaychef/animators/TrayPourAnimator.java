/*
 * On tilt, steps the tray's level-list drawable through levels 0 to 3 as well as running the
 * inherited pour. The first step comes after twice the step delay, and each step delay is a
 * sixteenth of the sound's duration.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.LevelListDrawable;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;

public class TrayPourAnimator extends PourAnimator {
	final LevelListDrawable tray;

	static final int LEVELS = 4;

	int level = 0;

	final int ANIMATION_DELAY;

	public TrayPourAnimator(Activity activity, int sound_id, int drawable_id) {
		super(activity, sound_id, drawable_id);
		tray = (LevelListDrawable) ((ImageView) activity.findViewById(R.id.tray)).getDrawable();
		// Example: a 1600 ms sound gives 1600 / 4 / 4 = 100 ms per level.
		ANIMATION_DELAY = Sounds.getDuration(sound_id) / LEVELS / 4;
	}

	@Override
	public void animate() {
		// Resetting makes a replayed pour start from an empty tray.
		level = 0;
		super.animate();
	}

	@Override
	protected void onTilt() {
		post_action(handler, new Runnable() {
			public void run() {
				// The first run raises level to 1 and shows level 0; the runnable reposts itself
				// until level reaches LEVELS, so levels 0 to 3 are shown.
				tray.setLevel(++level - 1);
				if (LEVELS > level) {
					post_action(handler, this, ANIMATION_DELAY);
				}
			}
		}, ANIMATION_DELAY * 2);
		super.onTilt();
	}

	@Override
	public void stop() {
		super.stop();
		placeholder.setOnTouchListener(null);
	}

}
