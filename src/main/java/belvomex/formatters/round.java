/*
 * Rounds a numeric attribute value to the number of decimal places given by the first argument,
 * with two used when none is given. info returns the descriptor text and format does the
 * arithmetic.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class round extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "([value])]' desc='Returns the numeric attribute value, rounded to the number of decimal places specified by the parameter.'>" +
				"<ns prefix=Math             name=http://www.belvomex.com/formatters/math />" +
				"<input name='value' desc='Number of decimal places.' default='2' />" +
				"<output desc='Result of rounding the attribute value to the specified number of decimal places.'/>" +
				"</rsb:info>";
	}

	@Override
	public String format(String text, String[] args) throws RSBException {
		int num = 2;
		if((args != null) && (args.length > 0)) {
			num = Formatter.toInt(args[0], 2);
		}
		// Scales by ten to the power num, rounds to a whole number and scales back: text 3.14159
		// with num 2 gives round(314.159) = 314, then 3.14.
		return Formatter.toText( Math.round(Formatter.toDouble(text, 0.0) * Math.pow(10, num)) / Math.pow(10, num) );
	}
}
