/*
 * Implements SQL-style SQUARE: parses the first argument as a double and returns the value
 * multiplied by itself as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class square extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SQUARE ( float_expression )' " +
				"desc='Returns the square of the specified float value.'>" +
				"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
				"<input name='float_expression' desc='An expression of type float.' required='true' />" +
				"<output desc='The square of the specified float value.' xs:type='double'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		// Needs at least one argument, and extra arguments are ignored.
		if(args.length < 1) { throw new RSBException("SQUARE", "Formatter accepts at least 1 valued parameter."); }
		double dblF[] = new double[1]; if(!NumberUtil.parseNumber(args[0], dblF)) { NumberUtil.failDouble("SQUARE", args[0]); }
		// '3' gives '9.0', and a value such as 1e200 overflows to 'Infinity'.
		return "" + dblF[0] * dblF[0];		
	}
}
