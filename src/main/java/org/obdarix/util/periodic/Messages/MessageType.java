package org.obdarix.util.periodic.Messages;

/**
 * Message types; PeriodicMessageSourcePicker looks a type up by its name with valueOf.
 */
public enum MessageType
{
    Connected,
    Disconnected,
    CameraInited,
    Streaming,
    Url,
    Info,
    Progress,
    Done,
    Interrupted,
    UnableToConnect,
    Boxes,
    UnableToGetBoxes,
    StatusDone,
    EndOfStream
}
