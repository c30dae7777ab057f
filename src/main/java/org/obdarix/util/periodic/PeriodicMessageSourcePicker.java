/*
 * Parses the byte buffer from an IPeriodicMessageSource into a list of messages. Each record is a
 * 4-byte type length, the type name, a 4-byte body length and the body, which MessageParser
 * decodes by MessageType.
 */
package org.obdarix.util.periodic;

import java.util.ArrayList;
import java.util.List;

import org.obdarix.util.periodic.Messages.IMessage;
import org.obdarix.util.periodic.Messages.MessageParser;
import org.obdarix.util.periodic.Messages.MessageType;
import org.obdarix.util.types.Convert;

public class PeriodicMessageSourcePicker {

	protected final IPeriodicMessageSource source_;

	public PeriodicMessageSourcePicker( IPeriodicMessageSource source ){
		source_ = source;
	}

	/**
	 * A null source gives an empty list, and a null result from the parser is skipped. A type name
	 * that MessageType.valueOf does not know throws, so the whole call fails and no messages from
	 * that buffer are returned.
	 */
	public List<IMessage> pick() throws Exception{
		ArrayList<IMessage> messages = new ArrayList<IMessage>();
		if ( source_ != null ){
			byte[] body = source_.period();
			int pos = 0;
			int length = body.length;
			if ( length != 0 ){
				while ( pos < length ) {
					// Records are back to back; for example, type "ABC" with a 10-byte body spans
					// 4+3+4+10 = 21 bytes, and the next record starts there.
					int type_len = Convert.getInt(body, pos );
					pos += 4;
					String type = new String( body, pos, type_len );
					pos += type_len;
					int body_len = Convert.getInt(body, pos );
					pos += 4;
					IMessage msg = MessageParser.parse( MessageType.valueOf(type), body, pos, body_len );
					pos += body_len;
					if ( msg != null )
						messages.add( msg ); 
				}
			}
		}
		return messages;
	}
}
