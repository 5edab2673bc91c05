/*
 * Implements SQL-style ROUND over string arguments. It checks the arity and parses the number, the
 * length and an optional function flag through NumberUtil. It then rounds or truncates the value
 * and prints it with a DecimalFormat pattern. The count of digits after the dot in the input text
 * sets how many decimals the output pattern shows.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import java.text.DecimalFormat;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class round2 extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='ROUND ( numeric_expression , length [ ,function ] )' " +
				"desc='Returns a numeric value, rounded to the specified length or precision.'>" +
				"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
				"<input name='numeric_expression' desc='An expression of a number.' required='true' />" +
				"<input name='length' desc='The precision to which numeric_expression is to be rounded.' required='true' />" +
				"<input name='function' desc='Optional type of operation to perform. When function is omitted or has " +
					"a value of 0 (default), numeric_expression is rounded. When a value other than 0 is specified, " +
					"numeric_expression is truncated.' />" +
				"<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		// Only two or three arguments are accepted: the value, the length and an optional function
		// flag.
		if((args.length < 2)) 				{ throw new RSBException("ROUND", "Formatter accepts at least 2 valued parameter."); }
		if(args.length > 3) 				{ throw new RSBException("ROUND", "Formatter accepts at most 3 valued parameter."); }
		// count the decimal places of the input
		int n = 0; int idx = args[0].indexOf('.'); if(idx > -1 ) { n = args[0].substring(idx+1).length(); }
		// get float type parameter
		double[] dblF = new double[1]; if(!NumberUtil.parseNumber(args[0], dblF)) { NumberUtil.failDouble("ROUND", args[0]); }
		// get length parameter
		int[] intp = new int[1]; if(!NumberUtil.parseNumber(args[1], intp)) { NumberUtil.failInt("ROUND", args[1]); }  
		// get truncate setting
		boolean trunc = false;
		int[] funcp = new int[1];
		if(args.length > 2) {
			if(!NumberUtil.parseNumber(args[2], funcp)) { NumberUtil.failInt("ROUND", args[2]); }
			// Any nonzero function value, such as 1 or -1, switches from rounding to truncation.
			if(funcp[0] != 0) {
				trunc = true;
			}
		}
		// Rounds the parsed value to the input's own decimal count n first; for example, '2.50'
		// gives n = 2.
		dblF[0] = NumberUtil.roundTo(n, dblF[0]);
		double x = trunc ? NumberUtil.truncateTo(intp[0], dblF[0]) : NumberUtil.roundTo(intp[0], dblF[0]);
		// A zero result uses the integer pattern '0' so that a digit is printed; with '#.00',
		// DecimalFormat would render zero as '.00'.
		String fmt =  (x == 0.0) ? "0" : "#";
		if(n > 0) {
			fmt += "." + (new replicate()).format(new String[] { "0", "" + n });
		}
		// A DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
		// separator follows that locale.
		return (new DecimalFormat(fmt)).format(x);
	}
}
