/*
 * Payload-free message created for the StatusDone tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgUploaded implements IMessage
{
}
