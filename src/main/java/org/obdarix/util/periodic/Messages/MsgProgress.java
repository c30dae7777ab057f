/*
 * Splits a tab-separated payload into an integer percentage and an info string.
 */
package org.obdarix.util.periodic.Messages;

public class MsgProgress implements IMessage
{
	public final int percents_;
	public final String info_;
	
	public MsgProgress(byte[] data, int offset, int length)
	{
		// Limit -1 keeps trailing empty fields, so "50\t" gives info "".
		String[] info = new String(data, offset, length).split("\t", -1);
		
		percents_ = Integer.parseInt(info[0]);
		info_ = info[1];
	}
}
