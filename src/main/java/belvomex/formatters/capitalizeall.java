/*
 * Upper-cases the first letter after the start of the input and after each space, period, double
 * quote, carriage return or line feed, copying all other characters unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the original attribute value with the first character of all words capitalized.
 * 
 *
 */
public class capitalizeall extends SingleValueNotNullFormatter implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='[rss:attr | capitalizeall()]' desc='Returns the original attribute value with the first character of all words capitalized.'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<output desc='The attribute value with the first letter of all words capitalized.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		if (Formatter.isEmpty(input))
			return "";

		StringBuffer sb = new StringBuffer();
		char c;
		// Stays set across non-letters, so in " .x" the x is the first letter found and gets
		// upper-cased.
		boolean needCap = true;
		char[] chars = input.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			c = chars[i];

			if (needCap && Character.isLetter(c)) {
				c = Character.toUpperCase(c);
				needCap = false;

			}

			sb.append(c);

			// The separator test runs after appending, so the separator is kept and only the
			// following letter is affected.
			if (c == ' ' || c == '.' || c == '"' || c == '\r' || c == '\n')
				needCap = true;
		}

		return sb.toString();
	}

}
