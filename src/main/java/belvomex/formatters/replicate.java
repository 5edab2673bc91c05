/*
 * Concatenates a string with itself a given number of times. Both the string and the count are
 * required arguments.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class replicate extends function implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='REPLICATE ( string_expression ,integer_expression ) '"+
			" desc='Repeats a string value a specified number of times.'>"+
			"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"+
			"<input name='string_expression' desc='A string to replicate.'"+
			" req='true' /><input name='integer_expression' desc='The repeat"+
			" count.' req='true' /><output desc='The replicated string.'/>"+
			"</rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		if (parameters.length != 2)
			throw new RSBException(Formatter.getName(this), "Formatter accepts 2 valued parameter.");

		// A null string returns an empty string, whereas a count below 1 returns null.
		if (parameters[0] == null)
			return "";

		int repeat = 0;
		try 
		{
			// A count that is not an integer, including null, becomes an RSBException through the
			// catch.
			repeat = Integer.parseInt(parameters[1]);
		}
		catch (Exception e) 
		{
			throw new RSBException("replicate", "You must provide a positive number for repeat count.");
		}

		// A zero or negative count returns null instead of an empty string.
		if (repeat < 1)
			return null;

		StringBuffer output = new StringBuffer();
		String text = parameters[0];
		// Each pass appends one copy, so ("ab", 3) gives "ababab". The output length is the text
		// length times the count.
		while (repeat > 0) 
		{
			output.append(text);
			repeat--;
		}
		return output.toString();
	}
}
