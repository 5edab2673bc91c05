/*
 * Rounds the numeric input up to the next whole number and returns it formatted by
 * Formatter.formatNumber; any arguments are ignored.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the smallest integer greater than or equal to numeric attribute value.
 * 
 *
 */

public class ceiling extends SingleValueNotNullFormatter implements RSBFormatter	{

	
	public String info()	{
		return "<rsb:info title='[rss:attr | " + Formatter.className(this)  + "()]' desc='Returns the smallest integer greater than or equal to numeric attribute value.'>"
		+ "<ns prefix=Math             name=http://www.belvomex.com/formatters/math />"
		+ "<output desc='The smallest integer greater than or equal to the specified attribute value.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		// 0 is passed as parseDouble's fallback value; for input 2.1 Math.ceil gives 3.0, which is
		// then formatted.
		return Formatter.formatNumber(Math.ceil(Formatter.parseDouble(input, (double)0)));
	}

}
