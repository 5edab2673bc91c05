/*
 * CURRENT_TIMESTAMP function: takes no arguments and returns what the shared date formatter
 * produces for empty input and no parameters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the current database system timestamp as a datetime value. It is equal to GETDATE and SYSDATETIME
 * 
 *
 */
public class current_timestamp extends function implements RSBFormatter	{

	/**
	 * One date formatter instance is shared by all current_timestamp objects.
	 */
	private static final date dateFormatter = new date();
	
	public String info()	{
		return "<rsb:info title='CURRENT_TIMESTAMP()' desc='Returns the current database system timestamp as a datetime value. It is equal to GETDATE and SYSDATETIME.'>"
		+ "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />"
		+ "<output desc='Returns current system timestamp.' xs:type='datetime'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String[] sa) throws RSBException {
		// Any argument at all is rejected.
		if (sa.length > 0)
			throw new RSBException(Formatter.className(this), "Formatter has no arguments.");

		// The empty input and empty parameter array are passed straight to date.format, which
		// builds the result.
		return dateFormatter.format("", new String[]{});
	}
}
