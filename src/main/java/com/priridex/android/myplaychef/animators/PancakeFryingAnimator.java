/*
 * Runs a two-sided frying scene: animate() shows the pan and the first cake image, plays the
 * frying sound, schedules bubble views over the cake and sets a timer for one side's frying time.
 * When that timer fires, state becomes flip_1 and the sensor listener is registered, so either an
 * upward fling on the placeholder or a detected flick or tilt calls do_flip. do_flip acts only in
 * flip_1: it clears the bubbles, crossfades into the second image, fries the second side for the
 * same time and then hides the cake and calls onDone. The state, the bubble list and the lazily
 * built alpha mask are shared by timer runnables, sensor callbacks and touch handling.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

import java.util.LinkedList;
import java.util.List;

import org.obdarix.util.math.Random;

public class PancakeFryingAnimator extends Animator {
	/**
	 * Distance in pixels from a bubble center to each of the four mask points sampled in
	 * add_one_bubble; all four must be non-transparent.
	 */
	private final static int MASK_BORDER = 10;
	/**
	 * Smallest allowed distance between bubble centers, checked against every existing bubble in
	 * init_bubble.
	 */
	private static final int BUBBLE_DISTANCE = 20; // in pixels
	/**
	 * The bubble runnable reschedules while the counter before its increment is below this, so it
	 * runs 21 times (counter 0 to 20); runs that find no free spot add nothing.
	 */
	protected static final int BUBBLES_COUNT = 20;
	final ImageView cake;
	final int sound_id;
	final int drawable_id_pan;
	final TransitionDrawable flip_1, flip_2;
	boolean animating = true;
	State state = State.frying_1;
	/**
	 * Built on first use by init_alpha_mask and then reused, including in later runs of animate.
	 */
	Bitmap mask;
	GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocity_x, float velocity_y) {
			if (-100 > velocity_y) // negative: the fling has to go upwards
					do_flip();
			// The fling is always consumed; do_flip ignores it unless the state is flip_1.
			return true;
		}
	});
	/**
	 * Taken from the sound's length, so each side fries exactly as long as its sound plays; it
	 * also paces the bubbles.
	 */
	private final int SIDE_FRY_DURATION;
	private SensorListener sensor_listener;
	private final SensorManager sensor_manager;
	int bubbles = 0;
	List<Bubble> bubbles_list = new LinkedList<Bubble>();
	private Runnable add_bubble;
	int ok_count = 0;

	public PancakeFryingAnimator(Activity activity, int sound_id,
			int drawable_id_pan, int drawable_id_flip_1, int drawable_id_flip_2) {
		super(activity);
		SIDE_FRY_DURATION = Sounds.getDuration(sound_id);
		this.sound_id = sound_id;
		this.drawable_id_pan = drawable_id_pan;
		cake = (ImageView) activity.findViewById(R.id.cake);
		flip_1 = (TransitionDrawable) activity.getResources().getDrawable(
				drawable_id_flip_1);
		flip_1.setCrossFadeEnabled(true);
		flip_2 = (TransitionDrawable) activity.getResources().getDrawable(
				drawable_id_flip_2);
		flip_2.setCrossFadeEnabled(true);

		sensor_manager = (SensorManager) activity.getSystemService(
				Context.SENSOR_SERVICE);
	}

	@Override
	public void animate() {
		// stop() removes bubbles, the sensor listener and the touch listener from an earlier run
		// before new ones are installed.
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

		// alarm for the time to flip
		post_action(handler, new Runnable() {
			@Override
			public void run() {
				// From here until do_flip runs, flings and sensor flips are accepted.
				state = State.flip_1;
				start_sensor(); // time to flip - activate sensor!
			}
		}, SIDE_FRY_DURATION);
		start_bubbles();

		animating = true;
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageResource(drawable_id_pan);
		// An earlier run hid the cake and left both transitions at their end.
		flip_1.resetTransition();
		flip_2.resetTransition();
		// The cake must show flip_1 here because init_alpha_mask draws flip_1 to get the cake's
		// shape.
		cake.setImageDrawable(flip_1);
		cake.setVisibility(View.VISIBLE);
		play_sound(sound_id);
	}

	// gets called to create or return an alpha only mask for the cake
	synchronized Bitmap init_alpha_mask() {
		if (null != mask)
			return mask;

		// Before layout the cake's size is 0, so a fixed fallback size is used; the cached mask
		// then keeps that size.
		mask = Bitmap.createBitmap(0 >= cake.getWidth() ? 137 : cake
				.getWidth(), 0 >= cake.getHeight() ? 273 : cake.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Requires the placeholder's drawable to be a BitmapDrawable, which the pan resource set
		// in animate provides, or the cast fails.
		mask.setDensity(((BitmapDrawable) placeholder.getDrawable()).getBitmap().getDensity());
		Canvas canvas = new Canvas(mask);
		// Only the alpha channel of this drawing is read later, to tell cake pixels from empty
		// ones.
		flip_1.draw(canvas);
		return mask;
	}

	/*
	 * Generating random bubbles
	 */
	private void start_bubbles() {
		bubbles = 0;
		// First bubble after 4/20 of the side's time, then one every time/40. Example: 10000 ms
		// gives a first attempt at 2000 ms and then every 250 ms, the 21st at 7000 ms.
		post_action(handler, add_bubble = new Runnable() {
			/*
			 * alarm: try to add one bubble, then schedule the next one
			 */
			@Override
			public void run() {
				add_one_bubble();
				if (BUBBLES_COUNT > bubbles++)
					post_action(handler, add_bubble, SIDE_FRY_DURATION
							/ BUBBLES_COUNT / 2);
			}
		}, SIDE_FRY_DURATION * 4 / BUBBLES_COUNT);
	}

	protected void add_one_bubble() {
		// centered radius or smaller, doesn't matter
		int radius = cake.getWidth() / 2;
		// The radius is 0 until the cake is laid out, so no bubble is tried then.
		if (0 < radius) {
			Bubble b = new Bubble();
			// A false result means ten tries found no spot far enough from the others, and the
			// bubble is dropped.
			if (init_bubble(b, radius)) {
				// translate from cake to mask coordinates
				int x = b.x + cake.getWidth() / 2, y = b.y + cake.getHeight()
						/ 2;
				// Bubble offsets are relative to the cake's center and the mask's origin is its
				// top-left, hence the half-size shift. Example: a 200 px wide cake and b.x = -30
				// give x = 70.
				Bitmap m = init_alpha_mask();
				int w = m.getWidth(), h = m.getHeight();
				// the bubble is only added if all corners around it lie on the cake
				if ((w > (x + MASK_BORDER))
						&& (h > (y + MASK_BORDER))
						&& !(x < MASK_BORDER || y < MASK_BORDER)
						&& 0 != Color.alpha(m.getPixel(x - MASK_BORDER, y
								- MASK_BORDER))
						&& 0 != Color.alpha(m.getPixel(x - MASK_BORDER, y
								+ MASK_BORDER))
						&& 0 != Color.alpha(m.getPixel(x + MASK_BORDER, y
								+ MASK_BORDER))
						&& 0 != Color.alpha(m.getPixel(x + MASK_BORDER, y
								- MASK_BORDER))) {
					ImageView iv = new ImageView(getActivity());
					iv.setImageResource(bubble_image_random());
					// hack, parent of the bubbles must be a frame layout
					FrameLayout parent = (FrameLayout) getActivity()
							.findViewById(R.id.main_layout);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// FrameLayout turns these LinearLayout params into its own type when adding,
					// which the FrameLayout.LayoutParams cast below relies on.
					parent.addView(iv, p);

					FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getActivity()
							.findViewById(R.id.cake).getLayoutParams();
					b.view = iv;
					FrameLayout.LayoutParams orig = (FrameLayout.LayoutParams) iv
							.getLayoutParams();
					// With center gravity the margins shift the bubble from the center by the
					// cake's own margins plus the bubble offset.
					orig.leftMargin = layout.leftMargin + b.x;
					orig.topMargin = layout.topMargin + b.y;
					orig.gravity = Gravity.CENTER;
					iv.setLayoutParams(orig);
					// The lock matters because init_bubble and remove_bubbles iterate this list.
					synchronized (bubbles_list) {
						bubbles_list.add(b);
					}
				}
			}
		}
	}

	/**
	 * Tries up to ten random spots in an ellipse around the cake center and returns true at the
	 * first one at least BUBBLE_DISTANCE from every other bubble; otherwise it leaves in b the try
	 * whose nearest neighbor was farthest and returns false.
	 */
	private boolean init_bubble(Bubble b, int radius) {
		// (x,y) seeds
		int max_min_d = 0, max_min_x = 0, max_min_y = 0;
		int c_w = 244, c_h = 172;
		for (int i = 0; i < 10; i++) {
			// random angle in 20 steps around the full circle
			final double angle = Math.PI * 2 * (Random.rand() % 20) / 20d;
			// random distance from the center, y scaled to the cake's aspect
			// ratio
			b.x = (int) (0.9d * (Random.rand() % 21) * radius * Math.sin(angle) / 20);
			b.y = (int) ((0.9d
					* c_h
					 * (Random.rand() % 21) * radius * Math.cos(angle)) / (c_w * 20));

			// check to see that we're not too close to other bubbles.
			int min_d = 1000;
			boolean ok = true;
			synchronized (bubbles_list) {
				for (Bubble other : bubbles_list) {
					int x = b.x - other.x, y = b.y - other.y;
					{
						// circle check
						int d = (int) Math.sqrt(x * x + y * y);
						if (min_d > d)
							min_d = d;
						if (BUBBLE_DISTANCE > d) {
							ok = false;
							break;
						}
					}
				}
				// => fall to retry
				if (ok)
					return true;
			}
			// With an empty list every try returns at once, so this keeps the best rejected try
			// only when other bubbles exist.
			if (max_min_d < min_d) {
				max_min_d = min_d;
				max_min_x = b.x;
				max_min_y = b.y;
			}
		}
		b.x = max_min_x;
		b.y = max_min_y;
		return false;
	}

	private int bubble_image_random() {
		int result;
		// Picks one of three bubble images.
		switch (Random.rand() % 3) {
		case 0:
			result = R.drawable.pancake_bubble_small;
			break;
		case 1:
			result = R.drawable.pancake_bubble_large;
			break;
		default:
			result = R.drawable.pancake_bubble;
			break;
		}
		return result;
	}

	/**
	 * A bubble's offset in pixels from the cake center, plus the view shown for it.
	 */
	class Bubble {
		int x, y;
		ImageView view;
	}

	/**
	 * One listener gets both orientation and accelerometer events at UI rate; it is kept in the
	 * field so stop_sensor can unregister it.
	 */
	private void start_sensor() {
		if (null != sensor_manager) {
			sensor_manager.registerListener(
					sensor_listener = new SensorListener() {
						float pitch, roll;
						// Counts orientation events; the first four are skipped before pitch and
						// roll are read, since 3 < count++ is false for counts 0 to 3.
						int count = 0;
						// quickly build current state so we have values, and
						// then start capturing
						public void onSensorChanged(int sensor, float[] values) {
							if (SensorManager.SENSOR_ACCELEROMETER == sensor) {
								// count only grows on orientation events, so accelerometer values
								// are ignored until orientation has set pitch and roll.
								if (3 < count) {
									// With roll within 20 degrees of 0, a flip needs an axis
									// reading below -(gravity + 7), about -16.8: the y axis when
									// pitch is near -90, else the z axis when pitch is near 0.
									if (near(roll, 0))
										if (7.0f < -(values[1] + SensorManager.STANDARD_GRAVITY)
												&& near(pitch, -90)) {
											sensor_flip();
										}
										else if (7.0f < -(values[2] + SensorManager.STANDARD_GRAVITY)
												&& near(pitch, -0)) {
											sensor_flip();
										}
								}
							} else if (SensorManager.SENSOR_ORIENTATION == sensor) {
								if (3 < count++) {
									pitch = values[1];
									roll = values[2];
									// tray movement (hard flick)
									if (-150 >= pitch)
										sensor_flip();
								}
							}
						}

						public void onAccuracyChanged(int sensor, int accuracy) {
						}
					}, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * True when the two angles differ by less than 20 degrees.
	 */
	protected boolean near(float a, float b) {
		return 20 > Math.abs(a - b);
	}

	/**
	 * Several sensor flips may be posted; only the first does anything because do_flip leaves
	 * flip_1 at once.
	 */
	protected void sensor_flip() {
		// we're touching the UI, need to enter the UI thread
		post_action(handler, new Runnable() {
			@Override
			public void run() {
				do_flip();
			}
		});
	}

	private void stop_sensor() {
		if (null != sensor_manager && null != sensor_listener) {
			sensor_manager.unregisterListener(sensor_listener);
			sensor_listener = null;
		}
	}

	/**
	 * Moving to flip_2 before the delayed step makes repeated flings or sensor flips no-ops; the
	 * 75 ms crossfade ends before the second image is set.
	 */
	private void do_flip() {
		switch (state) {
		case flip_1:
			remove_bubbles();
			stop_sensor();
			stop_sound();
			flip_1.startTransition(75);
			Sounds.play(Sounds.BUTTON_SOUND);
			state = State.flip_2;
			post_action(handler, new Runnable() {
				@Override
				public void run() {
					cake.setImageDrawable(flip_2);
					flip_2.startTransition(75);
					play_sound(sound_id);
					state = State.frying_2;
					// alarm for completion
					post_action(handler, new Runnable() {
						@Override
						public void run() {
							// Runs one side's frying time after the second side starts; hiding the
							// cake leaves the pan visible.
							stop_sensor();
							stop_sound();
							animating = false;
							cake.setVisibility(View.GONE);
							onDone();
						}
					}, SIDE_FRY_DURATION);
				}
			}, 75);
			break;
		}
	}

	enum State {
		frying_1, flip_1, flip_2, frying_2;
	}

	private void remove_bubbles() {
		// Each bubble view is removed from main_layout, where add_one_bubble put it, before the
		// list is emptied.
		synchronized (bubbles_list) {
			for (Bubble b : bubbles_list) {
				FrameLayout parent = (FrameLayout) getActivity().findViewById(
						R.id.main_layout);
				parent.removeView(b.view);
			}
			bubbles_list.clear();
		}
	}

	@Override
	public void stop() {
		super.stop();
		remove_bubbles();
		stop_sensor();
		animating = false;
		placeholder.setOnTouchListener(null);
	}
}
