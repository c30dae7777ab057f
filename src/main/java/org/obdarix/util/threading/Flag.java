/*
 * Boolean holder whose reads and writes synchronize on the instance, so values set on one thread
 * are seen by others.
 */
package org.obdarix.util.threading;

public class Flag
{
	private boolean value;
	
	public Flag(final boolean v)
	{
		value = v;
	}
	
	public synchronized void set(final boolean v)
	{
		value = v;
	}
	
	public synchronized boolean get()
	{
		return value;
	}
}
