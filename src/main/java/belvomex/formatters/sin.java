/*
 * Implements SQL-style SIN: parses one numeric argument as an angle in radians and returns
 * Math.sin of it as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sin extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SIN ( float_expression )' " +
				"desc='Returns the trigonometric sine of the specified angle, in radians.'>" +
				"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
				"<input name='float_expression' desc='An expression of type float.' required='true' />" +
				"<output desc='The trigonometric sine.' xs:type='double'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 1)                                           { throw new RSBException("SIN", "Formatter accepts 1 valued parameter."); }
		double dblF[] = new double[1]; if(!NumberUtil.parseNumber(args[0], dblF)) { NumberUtil.failDouble("SIN", args[0]); }		
		// String concatenation prints the double with Double.toString, so '0' gives '0.0' and an
		// angle near 1.5708 gives a value just under 1.0.
		return "" + Math.sin(dblF[0]);
	}
}
