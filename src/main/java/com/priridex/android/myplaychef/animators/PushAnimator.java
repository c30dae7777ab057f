/*
 * Ramps the level of a level-list drawable tree while the placeholder is pressed: a runnable that
 * reposts itself adds 1000 every 50 ms up to 10000, and releasing jumps straight to full and calls
 * onDone 300 ms later. The pushing and done flags let each animate start at most one ramp and
 * schedule at most one onDone; the listener is told when the ramp starts.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.utils.controls.Animator;

public class PushAnimator extends Animator {
	protected static final int LEVEL_INCREMENT = 1000;
	private static final int MAX_LEVEL = 10000;
	protected static final int ANIMATION_DELAY = 50;
	/**
	 * Ten steps of 50 ms, so 500 ms for a full ramp.
	 */
	protected static final int DURATION = (MAX_LEVEL / LEVEL_INCREMENT)
			* ANIMATION_DELAY;
	private static final int HIDE_DELAY = 300;
	final int sound_id;
	final int drawable_init;
	final int final_drawable_id;
	/**
	 * Read by the ramp runnable on the handler and written by the touch listener.
	 */
	volatile boolean pushing = false;
	int level = 0;
	protected boolean done = false;
	Runnable pushing_runnable; // should only be executed on the GUI handler
	final Listener listener;

	public PushAnimator(Activity activity, int sound_id, int drawable_init,
			int final_drawable_id, Listener listener) {
		super(activity);
		this.sound_id = sound_id;
		this.drawable_init = drawable_init;
		this.listener = listener;
		this.final_drawable_id = final_drawable_id;
	}

	@Override
	public void animate() {
		pushing = done = false;
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageResource(drawable_init);
		level = 0;
		// special: we want to reset the level values of the drawables (if any)
		// to 0
		LevelListDrawable levels = (LevelListDrawable) placeholder
				.getDrawable();
		// The drawable_init resource must be a LevelListDrawable, or the cast above fails.
		recursiveSetLevel(levels);
		placeholder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motion_event) {
				switch (motion_event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!pushing) {
						pushing = true;
						start_pushing();
					}
					break;
				case MotionEvent.ACTION_UP:
					// A release always schedules onDone once, even if no press started a ramp.
					if (!done) {
						done = true;
						post_action(handler, new Runnable() {
							@Override
							public void run() {
								onDone();
							}
						}, HIDE_DELAY);
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void stop() {
		super.stop();
		if (null != pushing_runnable)
			placeholder.setOnTouchListener(null);
		pushing_runnable = null;
	}

	private void start_pushing() {
		play_sound(sound_id);
		listener.onPushStarted(final_drawable_id);
		level = 0;
		final LevelListDrawable levels = (LevelListDrawable) placeholder
				.getDrawable();
		recursiveSetLevel(levels);
		// Example: with the finger held, levels go 1000, 2000 ... 10000 over ten ticks; a release
		// makes the next tick set 10000 and end the ramp.
		post_action(handler, pushing_runnable = new Runnable() {
			@Override
			public void run() {
				level += LEVEL_INCREMENT;
				if (!pushing)
					level = MAX_LEVEL;
				recursiveSetLevel(levels);
				if (MAX_LEVEL > level)
					post_action(handler,
							pushing_runnable, ANIMATION_DELAY);
			}
		}, ANIMATION_DELAY);
	}

	/**
	 * Simple recursive (for deep hierarchies) way to set levels of Drawable
	 * trees. ScaleDrawables get a doubled level offset by one increment,
	 * LevelListDrawables and LayerDrawables are expanded in their sub Drawables
	 * 
	 * @param d
	 *            Root of the Drawables tree
	 */
	protected void recursiveSetLevel(Drawable d) {
		if (null != d) {
			// Scale children lag one step and then grow twice as fast. Example: level 1000 gives
			// 0, 3000 gives 4000, 6000 gives 10000.
			if (d instanceof ScaleDrawable)
				d.setLevel(2 * (level - LEVEL_INCREMENT));
			else {
				d.setLevel(level);
				// Only the child the level list currently selects is updated, after the new level
				// has picked it.
				if (d instanceof LevelListDrawable)
					recursiveSetLevel(d.getCurrent());
				else if (d instanceof LayerDrawable) {
					LayerDrawable layers = (LayerDrawable) d;
					for (int n = 0; n < layers.getNumberOfLayers(); n++)
						recursiveSetLevel(layers.getDrawable(n));
				}
			}
		}
	}

	/**
	 * Told once per ramp, before the first level step, with the final drawable id passed to the
	 * constructor.
	 */
	public interface Listener {
		public void onPushStarted(int drawable_id);
	}
}
