/*
 * Returns the floor of the numeric attribute value, formatted by Formatter.formatNumber.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class floor extends SingleValueNotNullFormatter implements RSBFormatter
{
	public String info()
	{
    		return 
			"<rsb:info title='[rss:attr | " + Formatter.formatterName(this) + "()]' "
				+ "desc='Returns the largest integer less than or equal to the numeric attribute value.'>"
				+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
				+ "<output desc='The largest integer greater than or equal to the specified attribute value.'/>"
				+ "</rsb:info>";
	}
	
	@Override
	public String format(String value, String args[]) throws RSBException
	{
		return Formatter.formatNumber(Math.floor(Formatter.toDouble(value, 0.0)));
	}
}
