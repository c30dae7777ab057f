/*
 * Reads four bytes at an offset as a big-endian two's-complement int, e.g. FF FF FF FE gives -2.
 */
package org.obdarix.util.types;

import java.math.BigInteger;

public class Convert
{
	public static final int getInt(final byte[] bytes, final int offset)
	{
		byte[] binary =
		{
			bytes[offset + 0],
			bytes[offset + 1],
			bytes[offset + 2],
			bytes[offset + 3]
		};
		
		return new BigInteger(binary).intValue();
	}
}
