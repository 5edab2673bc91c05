package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns radians when a numeric expression, in degrees, is entered. 
 */
public class radians extends function implements RSBFormatter 
{
	/**
	 * Formatter info.
	 */
	public String info()
	{
		return "<rsb:info title='RADIANS ( numeric_expression )' desc='Returns"+
			" radians when a numeric expression, in degrees, is entered.'>"+
			"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"+
			"<input name='float_expression' desc='An expression of the exact numeric"+
			" or approximate numeric data type category, except for the bit data"+
			" type.' required='true' /><output desc='The value in radians.'"+
			" xs:type='double'/></rsb:info>";
	}

	/**
	 * Returns radians when a numeric expression, in degrees, is entered. 
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Extra arguments beyond the first are ignored.
		if (parameters.length < 1)
			throw new RSBException("RADIANS", "Formatter accepts 1 valued parameter.");

		// Get the degrees.
		double[] arg = new double[1];
		// If parsing fails, control is handed to failDouble, and the value left in arg is then
		// read.
		if (!NumberUtil.parseNumber(parameters[0], arg))
			NumberUtil.failDouble("RADIANS", parameters[0]);
		double degree = arg[0];

		// Convert.
		return "" + NumberUtil.toRadians(degree);
	}
}
