package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class floor2 extends function implements RSBFormatter {

	public floor2() {}

	public String info() {

		return "<rsb:info title='FLOOR ( numeric_expression )' "
				+ "desc='Returns the largest integer less than or equal to the specified numeric expression.'>"
				+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
				+ "<input name='numeric_expression' desc='An expression of the "
				+ "exact numeric or approximate numeric data type category, except for the bit data type.' required='true' />"

				+ "<output desc='The largest integer less than or equal to "
				+ "the specified number." + "' xs:type='int'/>" + "</rsb:info>";
	}

	/**
	 * This is where the actions defined by this function are performed.
	 *
	 * @param args
	 *            Values supplied within the parentheses which demand the
	 *            formatting, seperated by commas
	 *
	 * @return The result of the function within the parens.
	 *
	 * 
	 *         numeric_expression - An expression of the exact numeric or
	 *         approximate numeric data type category, except for the bit data
	 *         type.
	 **/

	@Override
	public String format(String args[]) throws RSBException {

		// Result of the function
		String res = "";

		// Check for correct number of arguments
		if (args.length != 1) {
			// Exactly one argument is required.
			throw new RSBException("FLOOR", "Formatter accepts 1 valued parameter.");
		}

		// We need to check if the argument is a numeric value and if so, parse
		// it.
		double[] target = new double[1];

		// Rejects text that is not numeric instead of defaulting to zero, unlike the floor
		// formatter.
		if (!NumberUtil.parseNumber(args[0], target))
			NumberUtil.failDouble("FLOOR", args[0]);

		// The floor is passed through toWhole, so for example -1.5 gives -2 and not "-2.0".
		res += "" + NumberUtil.toWhole(Math.floor(target[0]));

		// Return the result of the function
		return res;
	}
}
