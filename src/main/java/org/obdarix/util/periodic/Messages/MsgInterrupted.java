/*
 * Payload-free message created for the Interrupted tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgInterrupted implements IMessage
{
}
