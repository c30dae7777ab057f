/*
 * Lets the user drag a food piece over a grater image. A drag step counts as grating when the
 * finger moved right and lands on the grater's partly transparent pixels. Each such step plays the
 * grating sound if it is idle, passes the grated drawable to the listener and restarts a 1.5 s
 * timer whose expiry calls onDone. Placeholder touches go through a GestureDetector: onDown picks
 * up the piece only when the touch is inside its current rectangle, and onScroll recentres the
 * piece on the finger and tests for grating. animate shows both views and installs the listener;
 * stop hides them and detaches it.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.utils.controls.Animator;

public class GraterAnimator extends Animator {
	/**
	 * Offset in pixels at which on_grater samples the bitmap in the four diagonal directions
	 * around the touch.
	 */
	private static final int ALPHA_BORDER = 10;
	/**
	 * Milliseconds without grating before onDone runs.
	 */
	private static final long HIDE_DELAY = 1500;
	boolean animating = true;
	ImageView piece;
	Anchor drag_anchor = null;
	GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			int x = (int) e.getRawX();
			int y = (int) e.getRawY();
			// Raw screen coordinates are what getPieceAnchor tests against; a null result keeps
			// later scrolls from moving the piece.
			drag_anchor = getPieceAnchor(x, y);
			if (drag_anchor == null) {
				return false;
			}
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (drag_anchor != null) {
				// Raw coordinates place the piece and view-local coordinates test the grater
				// bitmap. -distanceX is how far the finger moved right since the previous scroll
				// event.
				try_grate((int)e2.getRawX(), (int)e2.getRawY(), (int)e2.getX(), (int)e2.getY(), (int)(-distanceX));
			}
			return true;
		}
	});
	
	public interface GraterListener {
		public void onGrater(int drawable_id);
	};
	
	final int sound_id;
	final int drawable_id_tool;
	final int drawable_id_piece;
	final int drawable_id_grated;
	final Anchor piece_anchor;
	private final GraterListener listener;
	
	public GraterAnimator(Activity _activity, int _sound_id, int _drawable_id_tool, int _drawable_id_piece, int _drawable_id_result, GraterListener _listener) {
		super(_activity);
		drawable_id_piece = _drawable_id_piece;
		drawable_id_grated = _drawable_id_result;
		drawable_id_tool = _drawable_id_tool;
		listener = _listener;
		piece = (ImageView) _activity.findViewById(R.id.piece);
		sound_id = _sound_id;
		piece_anchor = new Anchor(_activity, R.id.piece);
	}
	
	@Override
	public void animate() {
		// Calling stop first clears any earlier listener and sound and sets animating false; it is
		// set true again below, once the new listener is in place.
		stop();
		placeholder.setImageResource(drawable_id_tool);
		piece.setImageResource(drawable_id_piece);
		placeholder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (animating) {
				gesture_detector.onTouchEvent(event);
				return true;
				}
				return false;
			}
		});
		animating = true;
		placeholder.setVisibility(View.VISIBLE);
		piece.setVisibility(View.VISIBLE);
	}
	@Override
	public void stop() {
		super.stop();
		stop_sound();
		animating = false;
		piece.setVisibility(View.GONE);
		placeholder.setVisibility(View.GONE);
		placeholder.setOnTouchListener(null);
	}
	
	protected Anchor getPieceAnchor(int x, int y) {
		final Rect rect = piece_anchor.current_rect();
		// Grows the rectangle by one pixel on each side so touches on its edge count.
		rect.inset(-1, -1);
		if (rect.contains(x, y)) {
			return piece_anchor;
		}
		return null;
	}
	
	boolean on_grater(int x, int y) {
		// Requires the placeholder's drawable to be a BitmapDrawable.
		Bitmap bmp = ((BitmapDrawable)placeholder.getDrawable()).getBitmap();
		// True if any corner of a 20 by 20 square centred on the point hits a grater pixel.
		return is_grater_pix(bmp, x - ALPHA_BORDER, y - ALPHA_BORDER)
				|| is_grater_pix(bmp, x - ALPHA_BORDER, y + ALPHA_BORDER)
				|| is_grater_pix(bmp, x + ALPHA_BORDER, y - ALPHA_BORDER)
				|| is_grater_pix(bmp, x + ALPHA_BORDER, y + ALPHA_BORDER);
		
	}
	
	boolean is_grater_pix(Bitmap bmp, int _x, int _y) {
		// Converts view coordinates to bitmap coordinates, assuming the bitmap is drawn unscaled
		// and centred. For a 300 px wide view and a 200 px bitmap the offset is 50, so view x 60
		// becomes bitmap x 10.
		int x = _x - (placeholder.getWidth() - bmp.getWidth()) / 2;
		int y = _y - (placeholder.getHeight() - bmp.getHeight()) / 2;
		if (0 <= x && x < bmp.getWidth() && 0 <= y && y < bmp.getHeight()) {
			int alpha = Color.alpha(bmp.getPixel(x, y));
			// Only partly transparent pixels count; alpha 0 and alpha 255 are both rejected.
			return 0 < alpha && 255 > alpha;
		}
		
		return false;
	}
	
	private Runnable hider = null;
	
	public void try_grate(int raw_x, int raw_y, int x, int y, int distanceX) {
		final Rect original_rect = piece_anchor.original_rect();
		final int w_D2 = original_rect.width() / 2;
		final int h_D2 = original_rect.height() / 2;
		// Centres the piece on the finger while keeping its original size.
		piece_anchor.view.layout(raw_x - w_D2, raw_y - h_D2, raw_x + w_D2, raw_y + h_D2);
		if (0 < distanceX && on_grater(x, y)) {
			try_sound();
			listener.onGrater(drawable_id_grated);
			reset_hider();
		}
	}

	private void reset_hider() {
		// Created once, so removeCallbacks can always cancel the same instance.
		if (hider == null) {
			hider =new Runnable() {
				
				@Override
				public void run() {
					onDone();
				}
			};
		}	
		// Removing before posting means continued grating pushes completion back; onDone runs 1500
		// ms after the last grating step.
		handler.removeCallbacks(hider);
		handler.postDelayed(hider, HIDE_DELAY);
	}

	private void try_sound() {
		// Avoids restarting the sound on every scroll event.
		if (!is_sound_playing()) {
			play_sound(sound_id);
		}
	}
}
