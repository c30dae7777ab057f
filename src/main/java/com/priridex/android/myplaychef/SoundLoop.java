/*
 * Reference-counts holders of one shared looping sound, reached through get: the first commit
 * starts pot_boiling_loop through Sounds. The release that brings the count to zero calls
 * playInfinite with nulls. init must set the context before commit.
 */
package com.priridex.android.myplaychef;

import android.content.Context;

public class SoundLoop
{
	static SoundLoop loop = new SoundLoop();
	
	int commiters_count = 0;
	
	Context context;

	SoundLoop()
	{
		
	}
	
	public void init(Context context)
	{
		this.context = context;
		Sounds.init(context);
	}
	 
	public synchronized void commit()
	{
		++commiters_count;
		if (1 == commiters_count)
		{
			Sounds.playInfinite(this.context, "android.resource://com.priridex.android.myplaychef/"+
					   R.raw.pot_boiling_loop);
	
		}
	}
	
	public synchronized void release()
	{	if (commiters_count > 0)
		{
			--commiters_count;
			if (0 == commiters_count)
			{
				Sounds.playInfinite(null, null);
			}
		}
	}
	
	
	public static SoundLoop get()
	{
		return loop;
	}
	
}
