/*
 * Evaluates the expression given as the first argument with Expression.parse and evaluate, passing
 * no variables and never reading the attribute value. A CodedException whose code is positive is
 * treated as a 1-based column, shown by a caret under the expression inside an
 * InvalidExpressionException. The main method runs sample expressions through check and prints
 * Passed or Failed for each.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.InvalidExpressionException;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class expr extends SingleValueFormatter 
	implements RSBFormatter
{
	public String info()
	{
		return "<rsb:info title='[rss:attr | expr(expression)]' "
				+ "desc='Evaluate mathematical expression.'>"
				+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
				+ "<input name='expression' desc='The expression'/>"
				+ "<output desc='The value of expression.'/>"
				+ "</rsb:info>";
	}
	
	@Override
	public String format(String value, String args[]) throws RSBException
	{
		if (args.length < 1)
		{
			throw new RSBException(Formatter.formatterName(this), 
				"Formatter accepts single valued parameter.");
		}
		
		String expression = args[0];

		// A null or empty expression is returned unchanged instead of being parsed.
		if (Formatter.isNullOrEmpty(expression))
			return expression;
		
		
		try 
		{
			return Expression.parse(expression).evaluate(null);
		} 
		catch(CodedException ex) 
		{
			String errorMessage = "Invalid expression syntax.";
			if (ex.getCode() > 0)
			{
				// Point at the offending position below the expression
				errorMessage += Formatter.NEWLINE + expression + Formatter.NEWLINE;
				// Pads code minus one spaces, so code 1 puts the caret under the first character
				// and code 4 under the fourth.
				for (int i =0; i < ((ex.getCode() - 1)); i++)
					errorMessage += " ";
				errorMessage += "^";
			}
			throw new InvalidExpressionException(errorMessage);
		}
	}
	
	public static void main(String args[]) {
		
		expr.check("12+34+56+78+90","270");
		expr.check("-15*2+3*(1+2)","-21");
		expr.check("1+((2-3)*4/5%(6+7)-8)*9","-78.2");
		expr.check("-1--1","0");
		expr.check("1.1+2.2-3.3*4.4/5.5%6.6","0.6600000000000001");
		expr.check("~1|2&3^4","-2");
		expr.check("true || true && false","true");
		expr.check("1>=2 || 3!=4 && 5<=5","true");
		expr.check("1+2-3* 4/5 >=6<=7","true");
		expr.check("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)","true");
		expr.check("!!!!true+~~~~~2","-2");
		expr.check("3**3*2","54");
		
	}
	
	/**
	 * Compares the evaluated text exactly, so expected values must match the result's string form,
	 * such as 0.6600000000000001.
	 */
	private static void check(String test, String value) {
		
		try {
			
			String textValue = Expression.parse(test).evaluate(null);
			if (textValue.equals(value))
			{
				System.out.println("Passed...");
			}
			else
			{
				System.out.println("Failed:[calc:" + test + ", expected:" + 
						value + ", result:" + textValue + "]...");
			}
		}
		catch (CodedException ex) {
			System.out.println("Failed:" + Formatter.describe(ex));
		}
	}
}
