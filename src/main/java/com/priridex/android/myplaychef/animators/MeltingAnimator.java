/*
 * Moves a food piece around a round pan. Orientation-sensor tilt drives a small velocity model. A
 * runnable repeating every 100 ms places the piece at the melted view's centre plus the model
 * offset, and a finger drag overrides tilt while the gesture lasts. Every position goes through
 * on_pan, which clamps it to a circle inside the melted view's original rectangle. animate
 * installs the touch handler, starts the sensor and sound, and schedules a finish after the
 * sound's duration plus one second. The finish stops the sensor and sound, hides both pieces and
 * calls onDone. The sensor callback writes x, y, vx and vy, and sensor_redraw reads them.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.utils.controls.Animator;

public class MeltingAnimator extends Animator {
	private SensorListener sensor_listener;
	boolean animating = true;
	ImageView piece;
	ImageView melted;
	Anchor drag_anchor = null;
	GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			int x = (int) e.getRawX();
			int y = (int) e.getRawY();
			// Only a touch within 10 px of the piece starts a drag.
			drag_anchor = getPieceAnchor(x, y);
			if (drag_anchor == null) {
				return false;
			}

			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int x = (int) e2.getRawX();
			int y = (int) e2.getRawY();
			if (drag_anchor != null) {
				// try_move clamps the finger position to the pan before placing the piece.
				try_move(x, y);
			}
			return true;
		}
	});

	// 20 times standard gravity by the sine of the tilt angle in degrees, indexed from -360 to 360
	static final double TABLE_A[] = new double[721]; 
	static {
		for (int i = -360; i <= 360; ++i) {
			// Index i + 360 maps angles -360..360 to slots 0..720; for example a tilt of -90
			// degrees lands in slot 270 with a value of about -196.1.
			TABLE_A[i+360] = 20d * SensorManager.STANDARD_GRAVITY * Math.sin(i * Math.PI / 180);
		}
	}
	/**
	 * x and y are the piece's offset in pixels from the melted view's centre, used by
	 * sensor_redraw; vx and vy are the velocity the sensor callback adds into them.
	 */
	double vx = 0;
	double vy = 0;
	double x = 0;
	double y = 0;
	final int drawable_id_tool;
	final int drawable_id_piece;
	final int drawable_id_melted;

	Runnable sensor_redraw = new Runnable() {
		
		@Override
		public void run() {
			// Tilt moves the piece only while no drag is active, so the finger wins.
			if (drag_anchor == null) {
			calculate_pan();
			final Rect rect = melted_anchor.current_rect();
			// Adds the tilt offset to the melted view's current centre; on_pan then clamps the
			// result around the centre of the original rectangle.
			try_move(rect.centerX() + (int)x, rect.centerY() + (int)y);
			}
			// The loop re-posts itself while a sensor listener is registered; stop_sensor nulls
			// the listener, which ends the loop on its next run.
			if (sensor_listener != null) {
				post_action(handler, sensor_redraw, 100);
			}
		}
	};

	/**
	 * Pan geometry cached by calculate_pan on first use; radius and r_x_r are in pixels.
	 */
	boolean calculated = false;
	int r_x_r = 0;
	int center_x = 0;
	int center_y = 0;
	int radius = 0;

	final private int HIDE_DELAY;
	final int sound_id;
	final Anchor piece_anchor;
	final Anchor melted_anchor;
	private final SensorManager sensor_manager;

	public MeltingAnimator(Activity _activity, int _sound_id, int _drawable_id_tool, int _drawable_id_piece, int _drawable_id_result) {
		super(_activity);
		drawable_id_piece = _drawable_id_piece;
		drawable_id_melted = _drawable_id_result;
		drawable_id_tool = _drawable_id_tool;
		piece = (ImageView) _activity.findViewById(R.id.piece);
		melted = (ImageView) _activity.findViewById(R.id.melted);
		// The finish runs one second after the sound's duration.
		HIDE_DELAY = Sounds.getDuration(_sound_id) + 1000;
		sound_id = _sound_id;
		sensor_manager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);
		piece_anchor = new Anchor(_activity, R.id.piece);
		melted_anchor = new Anchor(_activity, R.id.melted);
	}

	@Override
	public void animate() {
		// Clears any earlier listener and sensor before setting up new ones.
		stop();
		placeholder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (animating) {
					gesture_detector.onTouchEvent(event);
					// The drag ends with the gesture, so tilt moves the piece again.
					if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
						drag_anchor = null;
					return true;
				}
				return false;
			}
		});
		animating = true;
		placeholder.setVisibility(View.VISIBLE);
		placeholder.setImageResource(drawable_id_tool);
		piece.setImageResource(drawable_id_piece);
		melted.setImageResource(drawable_id_melted);
		start_sensor();
		play_sound(sound_id);
		post_action(handler, new Runnable() {
			@Override
			public void run() {
				stop_sensor();
				stop_sound();
				animating = false;
				piece.setVisibility(View.GONE);
				melted.setVisibility(View.GONE);
				onDone();
			}
		}, HIDE_DELAY);
	}

	private void start_sensor() {
		if (sensor_manager != null) {
			sensor_manager.registerListener(sensor_listener = new SensorListener() {
				// -1 means no sample yet: the first event only stores the time, so motion starts
				// with the second event.
				long prev = -1;

				public void onSensorChanged(int sensor, float[] values) {
					if ( SensorManager.SENSOR_ORIENTATION == sensor ) {
						long now = SystemClock.uptimeMillis();
						// values[2] drives the horizontal acceleration and values[1] the vertical
						// one. Indexing 360 - value selects the negated angle, so the vertical
						// direction is reversed. Casting to int truncates the angle to whole
						// degrees.
						final double a_x = TABLE_A[((int)values[2])+360];
						final double a_y = TABLE_A[360 - ((int)values[1])];

						if ( -1 != prev) {
							// Each step adds a small share of the acceleration to 0.35 of the
							// current velocity.
							final double dx = 0.0375d * a_x + 0.35d * vx;
							final double dy = 0.0375d * a_y + 0.35d * vy;
							final double xdx = x + dx;
							final double ydy = y + dy;
							final double rr  = xdx * xdx + ydy * ydy;
							if ( rr > r_x_r) {
								// outside the pan: damp the velocity and clamp to the rim
								final double r = Math.sqrt(rr);
								final double c = radius/r;
								final double vxr = (vx * x + vy * y) / r_x_r;
								vx -= 0.25d * x * vxr;
								vy -= 0.25d * y * vxr;
								x = xdx * c;
								y = ydy * c;
							} else {
								x += dx;
								y += dy;
							}
							// Velocity is updated after the position, so the new acceleration
							// first affects the next step.
							vx += a_x/10d;
							vy += a_y/10d;
						}
						prev = now;
					}
				}

				public void onAccuracyChanged(int sensor, int accuracy) {
				}
			}, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_NORMAL);

			post_action(handler, sensor_redraw, 100);
		}

	}

	private void stop_sensor() {
		// Nulling the listener makes a second call do nothing and also stops the redraw loop.
		if (sensor_manager != null && sensor_listener != null) {
			sensor_manager.unregisterListener(sensor_listener);
			sensor_listener = null;
		}
	}

	@Override
	public void stop() {
		super.stop();
		stop_sensor();
		animating = false;
		placeholder.setOnTouchListener(null);
	}

	protected Anchor getPieceAnchor(int x, int y) {
		final Rect rect = piece_anchor.current_rect();
		// Allows a 10 px margin around the piece for picking it up.
		rect.inset(-10, -10);
		if (rect.contains(x, y)) {
			return piece_anchor;
		}
		return null;
	}

	/**
	 * Computed once from the original rectangle. A width of 200 gives radius 90 and r_x_r 8100.
	 */
	synchronized void calculate_pan() {
		if (!calculated) {
			final Rect rect = melted_anchor.original_rect();
			final int w = rect.width();
			radius  = w/2 - 10;
			r_x_r = radius * radius;
			center_x = rect.centerX();
			center_y = rect.centerY();
			calculated = true;
		}
	}

	boolean on_pan(Point point) {
		calculate_pan();
		final int dx = point.x - center_x;
		final int dy = point.y - center_y;
		// A point exactly on the centre returns false, so try_move leaves the piece where it is.
		if (0 != dx || 0 != dy) {
			final int d_x_d = dx * dx + dy * dy;
			if (d_x_d <= r_x_r) {
				return true;
			}
			final int r = (int)Math.sqrt(d_x_d);
			// outside the radius: move onto the rim
			point.x = center_x + radius * dx / r;
			point.y = center_y + radius * dy / r;
			return true;
		}
		return false; //center
	}

	public void try_move(int raw_x, int raw_y) {
		final Point point = new Point(raw_x, raw_y);
		if (on_pan(point)) {
			final Rect original_rect = piece_anchor.original_rect();
			final int w_D2 = original_rect.width() / 2;
			final int h_D2 = original_rect.height() / 2;
			// Centres the piece on the clamped point while keeping its original size.
			piece_anchor.view.layout(point.x - w_D2, point.y - h_D2, point.x + w_D2, point.y + h_D2);
		}
	}
}
