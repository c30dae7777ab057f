/*
 * Receives one tick per period, then each message parsed during that period.
 */
package org.obdarix.util.periodic;

import org.obdarix.util.periodic.Messages.IMessage;

public interface IPeriodicMessageSlot {

	void onPeriod();
	void onMessage( IMessage message );
}
