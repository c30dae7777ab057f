/*
 * Payload-free message created for the Streaming tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgStreaming implements IMessage
{
}
