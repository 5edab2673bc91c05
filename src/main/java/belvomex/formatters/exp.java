package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns e raised to the single float argument, as a Java double string.
 */
public class exp extends function implements RSBFormatter {

	public exp() {}

	public String info() {
	
		return "<rsb:info title='EXP ( float_expression )' "
		+ "desc='Returns the exponential value of the specified float expression. EXP(LOG(20)) is 20.'>"
		+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
		+ "<input name='float_expression' desc='An expression of type float.' req=true />"

		+ "<output desc='The exponent of a number.' xs:type='float'/>"
		+ "</rsb:info>";
	}

	/**
	 * This is where the actions defined by this function are performed.
	 *
	 * @param args      Values supplied within the parentheses which demand the formatting, seperated by commas
	 *
	 * @return The result of the function within the parens.
	 *
	 * float_expression 	- 	An expression of type float.
	 **/

    @Override
    public String format (String args[]) throws RSBException {
	
		// Result of the function
		String res = "";
		
		// Check for correct amount of arguments
		if (args.length != 1) {
			// The argument is parsed as a float, so precision is lost before Math.pow is applied.
			throw new RSBException("EXP", "Formatter accepts 1 valued parameter.");
		}
		
		// We need to check if the argument is a numeric value and if so, parse it.
		float[] target = new float[1];

		if (!NumberUtil.parseNumber(args[0], target)) 
			NumberUtil.failFloat("EXP", args[0]);

		// Math.pow(Math.E, x) is used; for example 0 gives "1.0".
		res = "" + Math.pow(Math.E,target[0]);


		// Return the result of the function
		return res;
	}
}
