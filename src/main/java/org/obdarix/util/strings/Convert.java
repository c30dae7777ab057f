/*
 * Replaces each character that is not a Unicode letter or digit with an underscore, e.g. "a b-1"
 * becomes "a_b_1".
 */
package org.obdarix.util.strings;

public class Convert
{
	public static String toAlphaNumeric(final String in)
	{
		String out = "";
		final int length = in.length();

		for(int n = 0; n < length; n += 1)
		{
			final char c = in.charAt(n);

			if(Character.isLetterOrDigit(c))
				out += c;
			else
				out += '_';
		}

		return out;
	}
}
