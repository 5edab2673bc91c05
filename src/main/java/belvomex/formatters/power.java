/*
 * Computes x raised to y from exactly two positional arguments. Each argument is parsed through
 * NumberUtil, and the double result is returned as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class power extends function implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='POWER ( float_expression , y )' desc='Returns the"+
			" value of the specified expression to the specified power.'>"+
			"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"+
			"<input name='float_expression' desc='An expression of type float.'"+
			" required='true' /><input name='y' desc='The power to which to raise"+
			" float_expression.' required='true' /><output desc='The value of the"+
			" specified expression to the specified power.' xs:type='double'/>"+
			"</rsb:info>";
	}

	/**
	 * Formats the value with the arguments.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Exactly two arguments are required, so one or three throw instead of falling back to a
		// default.
		if (parameters.length != 2)
			throw new RSBException("POWER", "Formatter accepts 2 valued parameter.");
 
		double arg, pow;
		// A one-element array serves as the out-parameter for parseNumber and is reused for both
		// arguments. Each parsed value is copied out before the next parse overwrites it.
		double[] args = new double[1];
 
		// Parse input.
		if (!NumberUtil.parseNumber(parameters[0], args))
			NumberUtil.failDouble("POWER", parameters[0]);
		arg = args[0];
		if (!NumberUtil.parseNumber(parameters[1], args))
			NumberUtil.failDouble("POWER", parameters[1]);
		// The exponent is read from the same slot only after arg has already taken the first
		// value.
		pow = args[0];

		// Calculate power.
		return "" + java.lang.Math.pow(arg, pow);
	}
}
