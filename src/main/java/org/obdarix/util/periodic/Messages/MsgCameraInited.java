/*
 * Payload-free message created for the CameraInited tag; holds no fields.
 */
package org.obdarix.util.periodic.Messages;

public class MsgCameraInited implements IMessage
{
}
