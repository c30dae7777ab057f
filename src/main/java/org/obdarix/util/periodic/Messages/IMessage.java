/*
 * Marker interface with no members, implemented by every message class here.
 */
package org.obdarix.util.periodic.Messages;

public interface IMessage
{
}
