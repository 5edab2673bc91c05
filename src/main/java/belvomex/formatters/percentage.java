/*
 * Renders a numeric attribute value as a US-locale percent string with a fixed number of decimal
 * places. The default is two places.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class percentage extends SingleValueNotNullFormatter implements RSBFormatter 
{
	/** 
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='[rss:attr | percentage([count])]' desc='Returns"+
			" the numeric value, formatted as percentage.'>"+
			"<ns prefix=String         name=http://www.belvomex.com/formatters/string />"+
			"<input name='count' desc='Indicates how many places to the right of the"+
			" decimal are displayed.' default='2'/><output desc='The original value"+
			" formated as percentage'/></rsb:info>";
	}

	/**
	 * Format the value as percentage.
	 */
	public String format(String value, String[] parameters) throws RSBException 
	{
		// The count is 2 when no argument is given, and 2 is also passed to parseInt as the
		// fallback for the first argument.
		int accuracy = 2;
		if (parameters != null && parameters.length > 0)
			accuracy = Formatter.parseInt(parameters[0], 2);
		
		double d = Formatter.parseDouble(value, 0);
		
		java.text.NumberFormat fmt = java.text.NumberFormat.getPercentInstance(java.util.Locale.US);
		// A negative count skips both setters, so the percent instance keeps its own
		// fraction-digit settings.
		if (accuracy >= 0) 
		{
			fmt.setMaximumFractionDigits(accuracy);
			fmt.setMinimumFractionDigits(accuracy);
		}
		// The percent format multiplies by 100, so a value of 0.1234 with count 2 gives "12.34%".
		return fmt.format(d);
	}
}
