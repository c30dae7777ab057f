/*
 * Shows a crossfading pour image and waits for the TiltAnimator superclass to call onTilt; the
 * tilt plays the sound, runs a 50 ms crossfade and, once the sound's length has passed, stops the
 * sound and calls onDone. While animating, touches on the placeholder go to the inherited
 * gesture_detector.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.android.myplaychef.Sounds;

public class PourAnimator extends TiltAnimator {
	final TransitionDrawable transition;
	final int sound_id;
	private final int HIDE_DELAY;

	public PourAnimator(Activity activity, int sound_id, int drawable_id) {
		super(activity);
		// The image stays up exactly as long as the pour sound plays.
		HIDE_DELAY = Sounds.getDuration(sound_id);
		this.sound_id = sound_id;
		transition = (TransitionDrawable) activity.getResources().getDrawable(
				drawable_id);
		transition.setCrossFadeEnabled(true);
	}

	@Override
	public void animate() {
		super.animate();
		transition.resetTransition();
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

	@Override
	protected void onTilt() {
		play_sound(sound_id);
		// Clearing animating makes the touch listener pass no more events after the tilt.
		animating = false;
		transition.startTransition(50);
		post_action(handler, new Runnable() {
			@Override
			public void run() {
				stop_sound();
				onDone();
			}
		}, HIDE_DELAY);
	}
	
	@Override
	public void stop() {
		super.stop();
		placeholder.setOnTouchListener(null);
	}
}
