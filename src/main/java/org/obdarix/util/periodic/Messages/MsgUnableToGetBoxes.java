/*
 * Keeps the whole payload slice as text in the platform default charset.
 */
package org.obdarix.util.periodic.Messages;

public class MsgUnableToGetBoxes implements IMessage
{
	public final String info_;
	
	public MsgUnableToGetBoxes(final byte[] data, final int offset, final int length)
	{
		info_ = new String(data, offset, length);
	}
}
