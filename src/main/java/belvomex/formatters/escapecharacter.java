/*
 * Puts an escape character in front of every occurrence of a chosen character in the attribute
 * value.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class escapecharacter extends SingleValueNotNullFormatter implements RSBFormatter
{
	public String info()
	{
		return "<rsb:info title='[rss:attr | escapecharacter(toescape, escapewith)]' "
				+ "desc='Escapes toescape with escapewith.'>"
				+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
				+ "<input name='toescape' desc='The character to escape.' required='true' />"
				+ "<input name='escapewith' desc='The character to escape the character.' required='true' />"
				+ "<output desc='The escaped string.'/>"
				+ "</rsb:info>";
	}
	
	@Override
	public String format(String value, String args[]) throws RSBException
	{
		if (args.length < 2)
		{
			throw new RSBException(Formatter.formatterName(this), "You passed an incorrect number of arguments to " + Formatter.formatterName(this));
		}
		
		// Both arguments must be non-empty, and only their first characters are used, so "ab" acts
		// as "a".
		if (args[0].length() <= 0 || args[1].length() <= 0)
		{
			throw new RSBException(Formatter.formatterName(this), "You passed incorrect arguments to " + Formatter.formatterName(this));
		}
		
		String result = "";
		char toEscape = args[0].charAt(0);
		char escapeWith = args[1].charAt(0);
		
		// Builds the result one character at a time, so an empty value yields an empty string.
		for (int i = 0; i < value.length(); i++)
		{
			// The escape goes before the match: toescape ' with escapewith \ turns it's into
			// it\'s.
			if (value.charAt(i) == toEscape)
				result = result + escapeWith + value.charAt(i);
			else
				result += value.charAt(i);
		}

		return result;
	}
}
