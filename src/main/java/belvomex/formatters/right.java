/*
 * Returns the last n characters of a string. Both the string and a non-negative count are required
 * arguments.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class right extends function implements RSBFormatter 
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='RIGHT ( character_expression , integer_expression )'"+
			" desc='Returns the right part of a character string with the specified"+
			" number of characters.'>"+
			"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"+
			"<input name='character_expression' desc='A character expression.'"+
			" required='true' /><input name='integer_expression' desc='A positive"+
			" integer that specifies how many characters of the character_expression"+
			" will be returned.' required='true' /><output desc='The substring.'/>"+
			"</rsb:info>";
	}

	/**
	 * Formats the value with the specified parameters.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Exactly two arguments are required.
		if (parameters.length != 2)
			throw new RSBException("right", "Formatter accepts 2 valued parameter.");
 
		// Value can be null.
		if (parameters[0] == null)
			return null;

		String value = parameters[0];

		// The count starts at -1, so a parse failure swallowed by the empty catch reaches the
		// negative check and throws.
		int count = -1;
		try 
		{
			count = Integer.parseInt(parameters[1]);
		} 
		catch (Exception e) {}
 
		// A count of zero passes this check and yields an empty string.
		if (count < 0)
			throw new RSBException("right", "You must provide a positive number for count.");

		// The start index is clamped at 0, so ("hello", 2) starts at 3 and gives "lo", while
		// ("abc", 5) gives the whole "abc".
		return value.substring(Math.max(0, value.length() - count), value.length());
	}
}
