/*
 * Installs a touch listener on the tap_area view so that every finger-down is passed on with the
 * configured action id; stop() removes it. Touch positions are taken as the view reports them, in
 * its own coordinates.
 */
package com.priridex.android.myplaychef.animators;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.priridex.android.myplaychef.R;
import com.priridex.utils.controls.Animator;

/*
 * Reports touches on the tap area to the listener
 */
public class TapAnimator extends Animator {
	final int sound_id;
	final TapListener listener;
	final View tap_area;
	final int action_id;

	public TapAnimator(Activity activity, int sound_id, TapListener listener, int action_id) {
		super(activity);
		this.listener = listener;
		this.sound_id = sound_id;
		this.action_id = action_id;
		tap_area = activity.findViewById(R.id.tap_area);
	}

	@Override
	public void animate() {
		stop();
		tap_area.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_DOWN:
			    	// Coordinates are truncated to whole pixels; moves and releases are not
			    	// reported.
			    	listener.onTap((int) e.getX(), (int) e.getY(), action_id);
					break;
				}
				// Returning true for every action keeps the view receiving the rest of the
				// gesture.
				return true;
			}
		});
	}

	@Override
	public void stop() {
		// The listener is cleared before the superclass stops, so no tap is reported after stop.
		tap_area.setOnTouchListener(null);
		super.stop();
	}

	public interface TapListener {
		public void onTap(int x, int y, int action_id);
	}
}
