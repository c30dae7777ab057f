/*
 * Base for animators that end when the device is tilted or the user flings downward; subclasses
 * supply onTilt(). animate() installs a touch listener that feeds a fling detector and registers
 * an orientation sensor listener. A downward fling faster than 100, or a z rotation between -90
 * and -30 degrees, calls onTilt_(). onTilt_() unregisters the sensor and runs onTilt() only while
 * animating is set. stop() unregisters the sensor and clears the flag.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.utils.controls.Animator;

abstract public class TiltAnimator extends Animator {
	private final SensorManager sensor_manager;

	boolean animating = true;

	GestureDetector gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Positive velocityY means a downward fling; upward or slow flings are consumed but
			// ignored.
			if (100 < velocityY) {
				onTilt_();
			}
			return true;
		}
	});
	
	
	public TiltAnimator(Activity activity) {
		super(activity);
		sensor_manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	private void onTilt_() {
		// Both trigger paths unregister here, so no new orientation readings arrive after the
		// first trigger.
		stop_sensor();
		if (animating) {
			onTilt();
		}
	}

	protected abstract void onTilt();

	@Override
	public void animate() {
		stop();
		placeholder.setOnTouchListener(new View.OnTouchListener() {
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
		start_sensor();
	}

	private SensorListener sensor_listener;

	private void start_sensor() {
		if (sensor_manager != null) {
			sensor_listener = new SensorListener() {

				@Override
				public void onAccuracyChanged(int sensor, int accuracy) {
				}

				int count = 0;

				@Override
				public void onSensorChanged(int sensor, float[] values) {
					if (sensor == SensorManager.SENSOR_ORIENTATION) {
						// skip the first few readings
						if (3 < count++) {
							// count++ is a post-increment, so readings 0 to 3 are dropped and the
							// fifth reading is the first one tested.
							final float rotation = values[SensorManager.DATA_Z];
							// Example: a reading of -45 triggers; -20 or -100 does not.
							if (-90.0f <= rotation && -30.0f >= rotation) {
								final Activity activity = getActivity();
								// Posting to the UI thread means onTilt_ and the subclass's onTilt
								// run there.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										onTilt_();
									}
								});
							}
						}
					}

				}
			};
			sensor_manager.registerListener(sensor_listener, SensorManager.SENSOR_ORIENTATION,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	private void stop_sensor() {
		if (sensor_manager != null && sensor_listener != null) {
			sensor_manager.unregisterListener(sensor_listener);
			// Clearing the field makes a second stop_sensor call do nothing and lets start_sensor
			// register afresh.
			sensor_listener= null;
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		stop_sensor();

		animating = false;
	}

}
