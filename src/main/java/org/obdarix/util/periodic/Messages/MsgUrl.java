/*
 * Keeps the whole payload slice as text, platform default charset.
 */
package org.obdarix.util.periodic.Messages;

public class MsgUrl implements IMessage
{
	public final String url_;
	
	public MsgUrl(byte[] data, int offset, int length)
	{
		url_ = new String(data, offset, length);
	}
}
