/*
 * CONCAT function: joins all its arguments, in order, into one string with nothing between them.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns a string that is the concatenation of two or more string values.
 * 
 *
 */
public class concat extends function implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' desc='Returns a string that is the concatenation of two or more string values.'>"
		+ "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='string_value1' desc='The first string to be concatenated.' req=true/>"
		+ "<input name='string_value2' desc='The second string to be concatenated.' req=true/>"
		+ "<input name='*' desc='Arbitrary number of strings to be concatenated.' />"
		+ "<output desc='The concatenated string.' />"
		+ "</rsb:info>";
	}

	public
	String format(String[] sa) throws RSBException {
		// No argument count is checked here, so any number of arguments is joined with the empty
		// separator.
		return Formatter.join("", sa);
	}
}
