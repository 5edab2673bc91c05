/*
 * Implements SQL-style SIGN: parses one numeric argument and returns '-1', '0' or '1' as a string.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sign extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SIGN ( numeric_expression )' desc='Returns the positive (+1), zero (0), or negative (-1) sign of the specified expression.'>" +
				"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
				"<input name='numeric_expression' desc='An expression of the exact numeric or approximate numeric " +
				"data type category, except for the bit data type.' required='true' />" +
				"<output desc='The positive (1), zero (0), or negative (-1).' xs:type='int'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 1) 				{ throw new RSBException("SIGN", "Formatter accepts 1 valued parameter."); }
		// Parse failure goes to failDouble; dblF stays 0.0 if that returns instead of
		// throwing.
		double[] dblF = new double[1]; if(!NumberUtil.parseNumber(args[0], dblF)) { NumberUtil.failDouble("SIGN", args[0]); }
		// Compares against 0.0 first, so both 0.0 and -0.0 map to '0'. Only strictly negative
		// values give '-1': '-3.5' gives '-1' and '2' gives '1'.
		return (dblF[0] == 0.0) ? "0" : ((dblF[0] < 0.0) ? "-1" : "1" );		
	}
}
