/*
 * Returns a random int from 0 to 255 inclusive, rounding 255 times Math.random.
 */
package org.obdarix.util.math;

public class Random {

	public static int rand() {
		return Math.round((float) (255 * Math.random()));
	}

}
