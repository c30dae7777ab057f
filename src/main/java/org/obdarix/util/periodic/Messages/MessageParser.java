/*
 * Builds one message object from a type tag and a slice of a byte buffer, picking the class by the
 * tag.
 */
package org.obdarix.util.periodic.Messages;

public class MessageParser
{
	/**
	 * Only the tags whose classes carry a payload pass the data slice on; the rest ignore it. A
	 * tag that matches no case returns null, and errors thrown by a payload class propagate to the
	 * caller.
	 */
	public static final IMessage parse(final MessageType type, final byte[] data, final int offset, final int length) throws Exception
	{
		IMessage message = null;
		
		// Switching on a null type throws NullPointerException before any case runs.
		switch(type)
		{
			case Connected:
				message = new MsgConnected();
				break;
				
			case Disconnected:
				message = new MsgDisconnected(data, offset, length);
				break;
				
			case CameraInited:
				message = new MsgCameraInited();
				break;
				
			case Streaming:
				message = new MsgStreaming();
				break;
				
			case Url:
				message = new MsgUrl(data, offset, length);
				break;
				
			case Info:
				message = new MsgInfo(data, offset, length);
				break;
				
			case Progress:
				message = new MsgProgress(data, offset, length);
				break;
				
			case Done:
				message = new MsgDone();
				break;
				
			case Interrupted:
				message = new MsgInterrupted();
				break;
				
			case UnableToConnect:
				message = new MsgUnableToConnect(data, offset, length);
				break;
				
			case Boxes:
				message = new MsgBoxes(data, offset, length);
				break;
				
			case UnableToGetBoxes:
				message = new MsgUnableToGetBoxes(data, offset, length);
				break;
				
			// The StatusDone tag produces an MsgUploaded; the class name differs from the tag.
			case StatusDone:
				message = new MsgUploaded();
				break;

			case EndOfStream:
				message = new MsgEndOfStream();
				break;
		}
		
		return message;
	}
}
