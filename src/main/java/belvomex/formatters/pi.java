/*
 * Returns Java's Math.PI as text. It takes no arguments and rejects any that are given.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class pi extends function implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='PI ( )' desc='Returns the constant value of PI.'>"+
			"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"+
			"<output desc='The constant value of PI.' xs:type='double'/></rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Any argument count other than zero throws, so a call such as PI(1) fails instead of
		// ignoring the extra value.
		if (parameters.length != 0)
			throw new RSBException("PI", "Formatter does not have valued parameter.");
		// Concatenating with "" gives Double's default text, 3.141592653589793.
		return "" + java.lang.Math.PI;
	}
}
