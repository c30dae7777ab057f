/*
 * Payload-free message created for the EndOfStream tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgEndOfStream implements IMessage
{
}
