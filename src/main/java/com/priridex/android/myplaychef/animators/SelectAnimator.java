/*
 * Plays the sound and reports completion at once, with no user input, after stop() ends any
 * earlier run.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;

import com.priridex.utils.controls.Animator;

public class SelectAnimator extends Animator {
	final int sound_id;

	public SelectAnimator(Activity activity, int sound_id) {
		super(activity);
		this.sound_id = sound_id;
	}

	@Override
	public void animate() {
		stop();
		play_sound(sound_id);
		onDone();
	}
}
