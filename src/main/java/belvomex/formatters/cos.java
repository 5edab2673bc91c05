/*
 * COS function: parses the first argument as an angle in radians and returns its cosine as text,
 * ignoring any extra arguments.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the trigonometric cosine of the specified angle, in radians, in the specified expression.
 * 
 *
 */
public class cos extends function implements RSBFormatter {
	
	public String info()	{
		return "<rsb:info title='COS ( float_expression )' desc='Returns the trigonometric cosine of the specified angle, in radians, in the specified expression.'>"
		+ "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
		+ "<input name='float_expression' desc='An expression of type float.' required='true' />"
		+ "<output desc='The trigonometric cosine of the specified angle in radians.' xs:type='double'/>"
		+ "</rsb:info>";
	}
	
	@Override
	public
	String format(String[] sa) throws RSBException {
		if (sa.length < 1)
			throw new RSBException("COS", "Formatter accepts at least 1 valued parameter.");

		// A one-element array lets parseNumber return the parsed value; failures go to
		// NumberUtil.failDouble.
		double[] d = new double[1];
		if (!NumberUtil.parseNumber(sa[0], d))
			NumberUtil.failDouble("COS", sa[0]);

		// String concatenation uses Java's double text form, so an angle of 0 gives "1.0".
		return "" + Math.cos(d[0]);
	}
}
