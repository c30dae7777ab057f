/*
 * Shows the oven-off image, then after 500 ms plays the tick-ding sound and switches to the
 * oven-on image, then calls onDone after that sound's duration. The delays are chained, so onDone
 * runs about 500 ms plus the sound length after animate.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.view.View;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

public class OvenAnimator extends Animator {
	public OvenAnimator(Activity _activity) {
		super(_activity);
	}

	protected static final int START_DELAY = 500;
	/**
	 * An instance field, so the duration is read when each animator is constructed.
	 */
	protected final int HIDE_DELAY = Sounds.getDuration(Sounds.TICK_DING);
	@Override
	public void animate() {
		placeholder.setImageResource(R.drawable.oven_off);
		placeholder.setVisibility(View.VISIBLE);
		placeholder.invalidate();
		post_action(handler, new Runnable() {
			public void run() {
				play_sound(Sounds.TICK_DING);
				placeholder.setImageResource(R.drawable.oven_on);
				placeholder.invalidate();
				post_action(handler, new Runnable() {
					@Override
					public void run() {
						onDone();
					}
				}, HIDE_DELAY);
			}
		}, START_DELAY);
	}
}
