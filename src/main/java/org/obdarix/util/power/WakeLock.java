/*
 * Wraps an Android wake lock so it can be rebuilt with a new mode and tag while keeping whether it
 * was held, and switched on or off with repeat-safe calls. acquire and release do nothing until
 * init has created the lock. Exceptions from the platform are printed and swallowed.
 */
package org.obdarix.util.power;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock
{
    PowerManager.WakeLock wake_lock;

    public synchronized void init(final Context context, final int mode, final String tag)
    {
        boolean washeld = false;

        try
        {
        	if(wake_lock != null)
        	{
        		if(wake_lock.isHeld())
            	{
            		washeld = true;
            		wake_lock.release();
            	}
        		
        		wake_lock = null;
        	}

        	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wake_lock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | mode, tag);
            // Without reference counting, one release undoes any number of acquires.
            wake_lock.setReferenceCounted(false);
            
            if(washeld) wake_lock.acquire();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public synchronized void acquire()
    {
    	stayAwake(true);
    }

    public synchronized void release()
    {
    	stayAwake(false);
    }

    /**
     * Called only from synchronized methods, so it runs under this object's monitor.
     */
    private void stayAwake(boolean awake)
    {
        try
        {
            if (wake_lock != null)
            {
                // The isHeld checks make repeated acquire or release calls no-ops.
                if (awake && !wake_lock.isHeld()) wake_lock.acquire();
                else
                if (!awake && wake_lock.isHeld()) wake_lock.release();
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
