/*
 * Lets the user drag a leaf image off a body image. animate() shows the body in the placeholder
 * and hides the leaf. It also routes touches to the gesture detector while the animating flag is
 * set. Scroll events move the leaf by the finger's offset from where the drag began. After more
 * than 50 pixels on either axis, tearing_done() swaps in the pinched image and hides the leaf 1200
 * ms later before calling onDone().
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.utils.controls.Animator;

public class TearingAnimator extends Animator {
	final int sound_id;

	final int body;

	final int leaf;

	final int offset_top;

	final int offset_left;

	final int pinched;

	boolean animating = false;

	GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The leaf is hidden only before the first scroll of a round, so this branch fixes the
			// drag origin and plays the sound once per round.
			if (leaf_view.getVisibility() != View.VISIBLE) {
				start_x = (int) e2.getRawX();
				start_y = (int) e2.getRawY();
			
				play_sound(sound_id);
			}
			
			leaf_view.setVisibility(View.VISIBLE);

			final FrameLayout.LayoutParams orig = (FrameLayout.LayoutParams) leaf_view.getLayoutParams();

			int d_x = ((int) e2.getRawX()) - start_x;
			int d_y = ((int) e2.getRawY()) - start_y;

			// Example: a drag of 60 pixels right and 10 down passes the threshold on x, so the
			// tear finishes, yet the leaf is still moved below for this event.
			if (50 < Math.abs(d_x) || 50 < Math.abs(d_y)) {
				tearing_done();
			}

			// The margins start from the centring offsets, so d_x = d_y = 0 leaves the leaf
			// centred.
			orig.leftMargin = offset_left + d_x;
			orig.topMargin = offset_top + d_y;

			leaf_view.setLayoutParams(orig);

			return true;
		}

		private int start_x, start_y;

	});

	ImageView leaf_view;

	ViewGroup drag_area;

	public TearingAnimator(Activity activity, int sound_id, int drawable_body, int drawable_leaf, int drawable_pinched) {
		super(activity);
		this.sound_id = sound_id;
		this.body = drawable_body;
		this.leaf = drawable_leaf;

		final Drawable dr = activity.getResources().getDrawable(leaf);
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The cast comes before the halving: a screen 800 high and a leaf 200 high give (int)
		// 600.5 = 600, then 300.
		offset_top = (int) (metrics.heightPixels + 0.5f - dr.getIntrinsicHeight()) / 2;
		offset_left = (int) (metrics.widthPixels + 0.5f - dr.getIntrinsicWidth()) / 2;
		this.pinched = drawable_pinched;

		leaf_view = (ImageView) activity.findViewById(R.id.leaf);

	}

	@Override
	public void animate() {
		// Calling stop() first drops any earlier listener and clears the flag, so repeated calls
		// start clean.
		stop();
		placeholder.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Once animating is false, after a tear or stop(), touches pass through unhandled.
				if (animating) {
					gesture_detector.onTouchEvent(event);
					return true;
				}
				return false;
			}
		});
		animating = true;

		// The first-scroll check in onScroll relies on the leaf starting hidden.
		leaf_view.setVisibility(View.GONE);
		leaf_view.setImageResource(leaf);
		placeholder.setImageResource(body);
		placeholder.setVisibility(View.VISIBLE);

	}

	private void tearing_done() {
		animating = false;
		leaf_view.setImageResource(pinched);
		post_action(handler, new Runnable() {
			public void run() {
				leaf_view.setVisibility(View.GONE);
				onDone();
			}
		}, 1200);
	}

	@Override
	public void stop() {
		super.stop();
		animating = false;
		placeholder.setOnTouchListener(null);

	}

}
