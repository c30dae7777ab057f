/*
 * Payload-free message created for the Done tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgDone implements IMessage
{
}
