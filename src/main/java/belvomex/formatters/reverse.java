/*
 * Returns its single string argument with the characters in reverse order. A null argument is
 * passed through as null.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class reverse extends function implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info() {
		return "<rsb:info title='REVERSE ( string_expression )' desc='Returns the"+
			" reverse order of a string value.'>"+
			"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"+
			"<input name='string_expression' desc='A character expression.'"+
			" required='true' /><output desc='The reversed string.'/></rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Exactly one argument is required, so extra arguments throw instead of being ignored.
		if (parameters.length != 1)
			throw new RSBException("reverse", "Formatter accepts 1 valued parameter.");
		if (parameters[0] == null)
			return null;
 
		StringBuffer buffer = new StringBuffer(parameters[0]);
		// StringBuffer.reverse keeps surrogate pairs in order, so "abc" becomes "cba" and
		// supplementary characters are not split.
		return buffer.reverse().toString();
	}
}
