/*
 * Counts the non-overlapping occurrences of the first argument inside the input and returns the
 * count as a formatted number.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the number of occurrences of a substring specified by the first parameter, in the attribute value.
 * 
 *
 */
public class count extends SingleValueNotNullFormatter implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences of a substring specified by the first parameter, in the attribute value.'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='substring' desc='The substring to search for in the attribute value.' required='true' />"
		+ "<output desc='The number of occurrence of the substring.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		if (arg.length < 1)
			throw new RSBException(Formatter.className(this), "Formatter accepts single valued parameter.");

		String sub = arg[0];
		int pos = 0;
		int index = 0;
		int c = 0;

		// An empty substring skips the loop and gives 0 instead of looping forever.
		while (!Formatter.isEmpty(sub) && (index = input.indexOf(sub, pos)) != -1) {
			// Resuming after the whole match keeps matches from overlapping: "aa" in "aaaa" is
			// found at 0 and 2, giving 2.
			pos = index + sub.length();
			c++;
		}

		return Formatter.formatNumber(c);
	}

}
