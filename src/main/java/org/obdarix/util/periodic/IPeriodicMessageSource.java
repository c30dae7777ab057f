/*
 * Supplies one byte buffer of encoded messages each period for the picker to parse.
 */
package org.obdarix.util.periodic;

public interface IPeriodicMessageSource {

	byte[] period();
}
