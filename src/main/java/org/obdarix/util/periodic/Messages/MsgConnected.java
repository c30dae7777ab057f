/*
 * Payload-free message created for the Connected tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgConnected implements IMessage
{
}
