/*
 * CHAR function: turns a single integer argument from 0 to 255 into the one-character string with
 * that code.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Converts an int ASCII code to a character.
 * 
 *
 */
public class char2 extends function implements RSBFormatter	{
	

	@Override
	public
	String info()	{
		return "<rsb:info title='CHAR(integer_expression)' desc='Converts an int ASCII code to a character.'>"
		+ "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='integer_expression' desc='An integer from 0 through 255.' req=true />"
		+ "<output desc='A character from 0 through 255. NULL is returned if the integer expression is not in this range.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String[] sa) throws RSBException {
		// Exactly one argument is accepted.
		if (sa.length != 1)
			throw new RSBException("CHAR", "Formatter accepts 1 valued parameter.");

		if (sa[0] == null) {
			// A null argument gives a string holding the character with code 0 instead of null.
			return "\000";
		}




		int code = -1;
		// Text that is not an integer leaves code at -1, so it falls into the null return below.
		try {code = Integer.parseInt(sa[0]);} catch(Exception e){}

		if (code < 0 || code > 255) {
			return null;
		}

		// For example "65" gives code 65 and a one-character string with that code.
		char c = (char)code;
		return "" + c;
	}

}
