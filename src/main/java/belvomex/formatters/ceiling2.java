/*
 * CEILING function: parses the first argument as a number and returns the smallest whole number
 * not below it as a string, ignoring any extra arguments.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the smallest integer greater than, or equal to, the specified numeric expression.
 * 
 *
 */

public class ceiling2 extends function implements RSBFormatter {


	@Override
	public
	String info()	{
		return "<rsb:info title='CEILING ( numeric_expression )' desc='Returns the smallest integer greater than, or equal to, the specified numeric expression.'>"
		+ "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
		+ "<input name='numeric_expression' desc='An expression of the exact numeric or approximate numeric data type category, except for the bit data type.' required='true' />"
		+ "<output desc='The smallest integer greater than, or equal to, the specified numeric expression.' xs:type='int'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String[] sa) throws RSBException {
		// At least one argument is required; arguments after the first are never read.
		if (sa.length < 1)
			throw new RSBException("CEILING", "Formatter accepts at least 1 valued parameter.");

		// A one-element array so that parseNumber can hand back the parsed value alongside its
		// success flag.
		double[] d = new double[1];
		// A parse failure is reported through NumberUtil.failDouble with the function name and raw
		// text.
		if (!NumberUtil.parseNumber(sa[0], d))
			NumberUtil.failDouble("CEILING", sa[0]);


		// String concatenation turns whatever NumberUtil.ceil returns into the result text.
		return "" + NumberUtil.ceil(d[0]);
	}
}
