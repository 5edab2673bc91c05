/*
 * Raises the numeric attribute value to an exponent given as the first argument. The exponent is 2
 * when no argument is passed.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class pow extends SingleValueNotNullFormatter implements RSBFormatter 
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this)
			+ "([value])]' desc='Returns the numeric attribute value raised"+
			" to the power specified by the parameter value.'><ns prefix=Math    "+
			"         name=http://www.belvomex.com/formatters/math /><input name='value'"+
			" desc='Power to raise the attribute value to.' default='2' /><output" +
			" desc='Result of raising the attribute value to the specified power.'" +
			"/></rsb:info>";
	}

	/**
	 * Formats the attribute value with the parameters passed to it.
	 */
	public String format(String value, String[] parameters) throws RSBException 
	{
		// The exponent stays 2 when parameters is null or empty; otherwise parseDouble receives 2
		// as its fallback.
		double d = 2;
		if (parameters != null && parameters.length > 0)
			d = Formatter.parseDouble(parameters[0], 2);

		// The base is parsed with 0 as fallback, so value "3" with argument "3" gives Math.pow(3,
		// 3) = 27 before conversion to text.
		return Formatter.toText(Math.pow(Formatter.parseDouble(value, 0), d));
	}
}
