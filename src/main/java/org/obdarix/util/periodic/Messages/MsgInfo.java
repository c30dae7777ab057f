/*
 * Keeps the whole payload slice as text, platform default charset.
 */
package org.obdarix.util.periodic.Messages;

public class MsgInfo implements IMessage
{
	public final String info_;
	
	public MsgInfo(byte[] data, int offset, int length)
	{
		info_ = new String(data, offset, length);
	}
}
