/*
 * Formats the input number as US-dollar currency with a chosen number of decimal places, 2 by
 * default.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.text.NumberFormat;
import java.util.Locale;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the numeric value formatted as currency
 * 
 *
 */
public class currency extends SingleValueNotNullFormatter implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='[rss:attr | currency([count])]' desc='Returns the numeric value formatted as currency.'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='count' desc='Indicates how many places to the right of the decimal are displayed.' default='2'/>"
		+ "<output desc='The original value, formatted as currency.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		int precision = 2;
		// A null or empty argument array keeps precision at 2; an unparsable first argument also
		// falls back to 2.
		if (arg != null && arg.length > 0) {
			precision = Formatter.parseInt(arg[0], 2);
		}

		double num = Formatter.parseDouble(input, (double)0);

		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

		// A negative precision skips these calls, leaving the currency format's own fraction
		// digits.
		if (precision >= 0) {
			formatter.setMaximumFractionDigits(precision);
			formatter.setMinimumFractionDigits(precision);
		}

		// For example 1234.5 with precision 2 gives "$1,234.50".
		return formatter.format(num);
	}

}
