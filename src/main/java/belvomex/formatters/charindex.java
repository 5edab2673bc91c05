/*
 * CHARINDEX function: reorders its two or three arguments and delegates the search to a shared
 * lfind formatter, which returns the position it finds.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the starting position of the specified expression in a character string.
 * 
 *
 */
public class charindex extends function implements RSBFormatter	{

	/**
	 * One instance is shared by all charindex objects and called through format(input, args).
	 */
	private static final lfind finder = new lfind();

	public String info()	{
		return "<rsb:info title='CHARINDEX(expressionToFind ,expressionToSearch [,start_location ])' desc='Returns the starting position of the specified expression in a character string.'>"
		+ "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='expressionToFind' desc='A character expression that contains the sequence to be found.' req=true/>"
		+ "<input name='expressionToSearch' desc='A character expression, typically a column to be searched.' req=true/>"
		+ "<input name='start_location' desc='Optional character position to start searching for expressionToFind in expressionToSearch.'/>"
		+ "<output desc='The starting position if found. Otherwise, returns -1.' xs:type='int'/>"
		+ "</rsb:info>";
	}

	public
	String format(String[] sa) throws RSBException {
		// Arity is checked first, so only 2 or 3 arguments reach the delegation below.
		if (sa.length < 2)
			throw new RSBException(Formatter.className(this), "Formatter accepts at least 2 valued parameter.");

		if (sa.length > 3)
			throw new RSBException(Formatter.className(this), "Formatter accepts at most 3 valued parameter.");

		if (sa.length == 2) {
			// The searched string (second argument) becomes lfind's input, and the string to find
			// becomes its first argument.
			return finder.format(sa[1], new String[]{sa[0]});
		}
		else {
			// The optional start location is passed through as lfind's second argument, after the
			// string to find.
			return finder.format(sa[1], new String[]{sa[0], sa[2]});
		}
	}
}
