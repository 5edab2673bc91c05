/*
 * Wraps a string in a pair of delimiters and doubles each occurrence of the closing delimiter
 * inside it, in the style of SQL identifier quoting. Brackets are the default pair. Any other
 * character serves as both the opening and the closing mark.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class quotename extends function implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='QUOTENAME(character_string [, quote_character])'"+
			" desc='Returns a Unicode string with the delimiters added to make the"+
			" input string a valid SQL Server delimited identifier.'>"+
			"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"+
			"<input name='character_string' desc='A string of Unicode character data."+
			" The string is limited to 128 characters. Inputs greater than 128"+
			" characters return NULL.' req='true' /><input name='quote_character'"+
			" desc='Optional single character to be used as the delimiter. Can be a"+
			" single quotation mark, a left or right bracket, or a double quotation"+
			" mark. If quote_character is not specified, brackets are used.' />"+
			"<output desc='The quoted string.'/></rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// One or two arguments are accepted; any other count throws before the input is read.
		if (parameters.length < 1)
			throw new RSBException(Formatter.getName(this), "Formatter accepts at least 1 valued parameter.");
		if (parameters.length > 2)
			throw new RSBException(Formatter.getName(this), "Formatter accepts at most 2 valued parameter.");

		// A null or empty input, or one longer than 128 characters, yields null instead of a
		// quoted string.
		if (parameters[0] == null || parameters[0].length() < 1 || parameters[0].length() > 128)
			return null;

		String input = parameters[0];
		char delimiter;
		// Only the first character of the second argument is used. A missing, null or empty second
		// argument selects ']'.
		if (parameters.length > 1 && parameters[1] != null && parameters[1].length() > 0)
			delimiter = parameters[1].charAt(0);
		else
			delimiter = ']';

		// '[' is normalised to ']' so both bracket choices produce a [...] pair, and the loop
		// doubles the closing bracket.
		if (delimiter == '[')
			delimiter = ']';

		// With ']' the opening mark is '[', so the two ends differ only in the bracket case.
		StringBuffer output = new StringBuffer();

		// Add delimiter to output.
		if (delimiter == ']')
			output.append('[');  // ] will be matched later.
		else
			output.append(delimiter);

		// Copy the input to output.
		char c;
		for (int index = 0; index < input.length(); index++)
		{
			c = input.charAt(index);
			// Only the closing delimiter is doubled. For example, a]b with the default gives
			// [a]]b], and a"b with '"' gives "a""b".
			if (c == delimiter)
				output.append(c).append(c);
			else
				output.append(c);
		}

		// Add second delimiter to output.
		output.append(delimiter);

		return output.toString();
	}
}
