/*
 * Offers a three-argument REPLACE form by delegating to one shared replace formatter. The first
 * argument becomes the value, and the other two become its search and replacement arguments.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class replace2 extends function implements RSBFormatter
{
	/**
	 * Static instance of the replace formatter.
	 */
	private static final replace replacer = new replace();

	/**
	 * Formatter info.
	 */
	public String info()
	{
		return "<rsb:info title='REPLACE(string_expression, string_pattern,"+
			" string_replacement)' desc='Replaces all occurrences of a specified"+
			" string value with another string value.'>"+
			"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"+
			"<input name='string_expression' desc='The string expression to be"+
			" searched. Can be of a character or binary data type.' req='true' />"+
			"<input name='string_pattern' desc='The substring to be found. Cannot be"+
			" an empty string.' req='true'/><input name='string_replacement'"+
			" desc='The replacement string.' req='true'/><output desc='The new"+
			" string.'/></rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException
	{
		// A null array, or any count other than three, throws.
		if (parameters == null || parameters.length != 3)
			throw new RSBException(Formatter.getName(this), "Formatter accepts 3 valued parameter.");

		// A null in any position returns null before the replacer is called.
		if (parameters[0] == null || parameters[1] == null || parameters[2] == null)
			return null;

		// Only two arguments are passed, so the replacer never takes its hex branch and the
		// pattern is matched as given. The replacer returns the replacement itself for an empty
		// pattern and returns a blank value unchanged.
		return replacer.format(parameters[0], new String[] { parameters[1], parameters[2] });
	}
}
