package belvomex.formatters;

import BriroLor.Formatter;

import java.util.Hashtable;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Parses the first argument as an expression and evaluates it with the remaining arguments as
 * variables.
 */
public class expr2 extends function implements RSBFormatter {
	// The expression cache
	private Hashtable<String, Expression> cache = new Hashtable<String, Expression>();

	public String info() {

		return "<rsb:info title='EXPR ( expression )' "
				+ "desc='Evaluates the expression.'>"
				+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
				+ "<input name='expression' desc='An expression of the "
				+ "numeric data type. Operators allowed are +, -, *, /, ==, !=, >, <, >=, and <=.' required='true' />"

				+ "<output desc='The value of the specified expression." + "' xs:type='string'/>" + "</rsb:info>";
	}

	/**
	 * This is where the actions defined by this function are performed.
	 *
	 * @param args
	 *            Values supplied within the parentheses which demand the
	 *            formatting, seperated by commas
	 *
	 * @return The result of the function within the parens.
	 **/

	@Override
	public String format(String args[]) throws RSBException {

		// Check for correct number of arguments
		if (args.length < 1) {
			throw new RSBException("EXPR", "Formatter accepts 1 valued parameter.");
		}

		// Get the first argument, which is where the expression was defined
		String arg = args[0];
		Expression expr = null;

		// Try to get the cached expression
		if (cache.containsKey(arg)) {
			expr = cache.get(arg);
		}
		// If the cache doesn't contain the expression, then compile it and put in cache
		else {
			try {
				expr = Expression.parse(arg);
				cache.put(arg, expr);
			} catch (Exception ex) {
				// A parse failure is not cached, so the same bad expression is parsed again on
				// every call.
				throw new RSBException("EXPR", Formatter.describe(ex));
			}
		}
		
		// Set up an array to store the variables that need to converted by the expression evaluator
		String vars[] = new String[args.length - 1];

		// Copy the vars from args to vars.
		System.arraycopy(args, 1, vars, 0, args.length - 1);

		// Return the value of the evaluated expression 
		try {
			return expr.evaluate(vars);

		} catch (CodedException ex) {
			throw new RSBException("EXPR", Formatter.describe(ex));
		}
	}
}
