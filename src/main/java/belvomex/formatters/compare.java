package belvomex.formatters;

import BriroLor.Parser;
import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns a signed number indicating the relative values of dates represented by 
 * the attribute value and parameter value.
 * 
 *
 */
public class compare extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info()	{
		return "<rsb:info title='[rss:attr | " + Formatter.className(this)  + "([value][, inputformat])]' desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>"
		+ "<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />"
		+ "<input name='value' desc='String representation of the date that will be compared with the attribute value. Default is now.'/>"
		+ "<input name='inputformat' desc='The input format specifier. Default is auto detected.'>"
		+ "<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/>"
		+ "</rsb:info>";
	}

	public String format(String input, String[] sa) throws RSBException {
		try {
			// With no value argument, the attribute date is compared against the current time.
			Parser p1 = Parser.now();
			String inputFormat = null;

			if (sa != null) {
				// The input format also applies when the attribute value itself is parsed.
				if (sa.length > 1)
					inputFormat = sa[1];

				if (sa.length > 0 && !Formatter.isEmpty(sa[0]))
					p1 = Parser.parse(sa[0], inputFormat);
			}



			Parser p2 = Formatter.parseDate(input, Parser.now(), inputFormat);
			// The parameter date is compared to the attribute date, giving a signed result whose
			// sign tells which date comes first.
			int c = p1.compareTo(p2);

			return Formatter.formatNumber(c);

		} catch (Exception e) {
			throw new RSBException(Formatter.className(this), Formatter.errorMessage(e));
		}
	}
}
