/*
 * Implements SQL-style SQRT: parses the first argument as a double and returns its square root as
 * text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sqrt2 extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SQRT ( float_expression )' "+ 
				"desc='Returns the square root of the specified float value.'>" +
				"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
				"<input name='float_expression' desc='An expression of type float.' required='true' />" +
				"<output desc='The square root of the specified float expression.' xs:type='double'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		// At least one argument is required, and any argument after the first is ignored.
		if(args.length < 1) { throw new RSBException("SQRT", "Formatter accepts at least 1 valued parameter."); }
		double[] dblF = new double[1]; if(!NumberUtil.parseNumber(args[0], dblF)) { NumberUtil.failDouble("SQRT", args[0]); }
		// Uses Double.toString formatting: '16' gives '4.0' and a negative input gives 'NaN'.
		return "" + Math.sqrt(dblF[0]);		
	}
}
