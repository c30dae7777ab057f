/*
 * Counts stirring on the placeholder. Scroll distances from a GestureDetector add up, and each
 * time they pass 150 px mix plays the sound if it is idle and raises a LevelListDrawable by one
 * level. When the count reaches MAX_LEVEL, touches are ignored and onDone, together with stopping
 * the sound, is scheduled after HIDE_DELAY. animate resets the counters and installs the listener;
 * stop detaches it.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.LevelListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.utils.controls.Animator;

public class MixingAnimator extends Animator {
	private static final int MAX_LEVEL = 8;
	final int drawable_init;
	protected int distance;
	volatile int mixes = 0;
	boolean animated = true;
	final int sound_id;
	GestureDetector gesture_detector =new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Adds each step's straight-line length, truncated to int, so steps under 1 px add
			// nothing. Steps of (3, 4) add 5 each: 30 of them reach 150, which is not enough, and
			// the 31st reaches 155 and triggers a mix.
			distance += (int)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
			final int dist = 150;
			if (dist < distance) {
				// Resets to 0, so any distance beyond the threshold is dropped.
				distance = 0;
				mix();
			}
			return true;
		}
	});
	protected static final long ANIMATION_DELAY = 100;
	protected static final int HIDE_DELAY = 1000;
	
	public MixingAnimator(Activity _activity, int _sound_id, int _drawable_init) {
		super(_activity);
		sound_id = _sound_id;
		drawable_init = _drawable_init;
	}

	@Override
	public void animate() {
		animated = true;
		distance = 0;
		mixes = 0;
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageResource(drawable_init);
		placeholder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (animated) {
					gesture_detector.onTouchEvent(event);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void stop() {
		super.stop();
		animated = false;
		stop_sound();
		placeholder.setOnTouchListener(null);
	}
	
	private void mix() {
		if (!is_sound_playing()) {
			play_sound(sound_id);
		}
		// drawable_init must resolve to a LevelListDrawable, otherwise the cast throws; a null
		// drawable only advances the counter.
		LevelListDrawable levels = (LevelListDrawable) placeholder.getDrawable();
		++mixes;
		if (levels != null) {
			levels.setLevel(mixes);
			// The eighth mix ends input, because onTouch returns false once animated is false.
			if (MAX_LEVEL <= mixes) {
				animated = false;
				post_action(handler, new Runnable() {
					public void run() {
						stop_sound();
						onDone();
					}
				}, HIDE_DELAY);
			}
		}
	}

}
