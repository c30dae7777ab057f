/*
 * Each downward or rightward fling plays the sound and crossfades the current transition over the
 * sound's length; after that time the next transition from the list is shown. The fling that uses
 * up the list clears animating and calls onDone after the same delay. chops counts the slices and
 * picks the next drawable.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

public class SlicingAnimator extends Animator {
	boolean animating = true;
	GestureDetector gesture_detector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocity_x, float velocity_y) {
					// Either velocity above 100 pixels per second counts, so diagonal flings
					// qualify too.
					if (100 < velocity_y || 100 < velocity_x) // positive because
															// its
															// down or right
						start_slicing();
					return true;
				}
			});
	/**
	 * number of chops done so far
	 */
	int chops = 0;
	/**
	 * Resource ids of TransitionDrawables, one per chop; at least one is needed since the
	 * constructor reads the first.
	 */
	final int[] transitions;
	final int sound_id;
	TransitionDrawable transition;

	public SlicingAnimator(Activity activity, int sound_id, int... transitions) {
		super(activity);
		this.sound_id = sound_id;
		this.transitions = transitions;
		transition = (TransitionDrawable) activity.getResources().getDrawable(
				transitions[0]);
		transition.setCrossFadeEnabled(true);
	}

	@Override
	public void animate() {
		chops = 0;
		transition.resetTransition();
		// stop() clears animating and the touch listener; both are set again below.
		stop();
		placeholder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (animating) {
					gesture_detector.onTouchEvent(event);
					result = true;
				}
				return result;
			}
		});

		animating = true;
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageDrawable(transition);
	}

	private void start_slicing() {
		play_sound(sound_id);
		if (animating) {
			int sound_duration = Sounds.getDuration(sound_id);
			transition.startTransition(sound_duration);
			// Example: with three transitions, chops 1 and 2 load transitions[1] and [2], and chop
			// 3 equals the length and schedules onDone.
			if (++chops == transitions.length) {
				animating = false;
				post_action(handler, new Runnable() {
					@Override
					public void run() {
						onDone();
					}
				}, sound_duration);
			} else {
				// The count is copied so the delayed runnable loads the drawable for this chop.
				final int _chops = chops;
				post_action(handler, new Runnable() {
					@Override
					public void run() {
						transition = (TransitionDrawable) getActivity()
								.getResources().getDrawable(
										transitions[_chops]);
						transition.resetTransition();
						placeholder.setImageDrawable(transition);
					}
				}, sound_duration);
			}
		}
	}

	@Override
	public void stop() {
		super.stop();
		animating = false;
		placeholder.setOnTouchListener(null);
	}
}
