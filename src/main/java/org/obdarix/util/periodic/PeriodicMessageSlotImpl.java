/*
 * Reposts each period tick through a Handler bound to the constructing thread's looper, so
 * period_impl runs there rather than on the scheduler thread.
 */
package org.obdarix.util.periodic;

import android.os.Handler;

public abstract class PeriodicMessageSlotImpl implements IPeriodicMessageSlot {

	protected final Handler handler = new Handler();  

	@Override
	public void onPeriod() {
		handler.post( new Runnable() {
			@Override
			public void run() {
				period_impl();
			}
		});
	}

	protected abstract void period_impl();
}
