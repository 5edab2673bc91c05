/*
 * COT function: parses the first argument as an angle in radians and returns cos/sin of it as
 * text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the trigonometric cotangent of the specified angle, in radians, in the specified float expression.
 * 
 *
 */
public class cot extends function implements RSBFormatter	{

	@Override
	public
	String info()	{
		return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the specified angle, in radians, in the specified float expression.'>"
		+ "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
		+ "<input name='float_expression' desc='An expression of type float.' required='true' />"
		+ "<output desc='Returns the trigonometric cotangent of the specified angle.' xs:type='double'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String[] sa) throws RSBException {
		// Extra arguments after the first are accepted and ignored.
		if (sa.length < 1)
			throw new RSBException("COT", "Formatter accepts 1 valued parameter.");

		double[] d = new double[1];
		if (!NumberUtil.parseNumber(sa[0], d))
			NumberUtil.failDouble("COT", sa[0]);

		// Computed as a quotient of cosine and sine; at angle 0 the sine is 0.0, so the double
		// division gives "Infinity".
		return "" + (Math.cos(d[0])/Math.sin(d[0]));
	}
}
