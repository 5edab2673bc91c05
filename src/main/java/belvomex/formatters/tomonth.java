/*
 * Maps a month number held in the attribute value to its English month name; format() parses the
 * number, shifts it to a zero-based index and looks it up in a local table, while info() documents
 * the formatter under the Date prefix.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tomonth extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));		
		buffer.append("()]' desc='Returns the name of the month for the numeric value specified by the attribute value.'>");
		buffer.append("<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />");
		buffer.append("<output desc='The name of the month.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}


	@Override
	public String format(String value, String[] args) throws RSBException {
		String[] MONTHS={"January", "February", "March", "April", "May", "June", "July", "August",
				"September", "October", "November", "December"};

		// 1 is supplied as the fallback for the parse, so an input that makes the parse fall back
		// yields January rather than its raw text.
		int monthIndex = Formatter.parseIntOrDefault(value, 1);
		//numbers are 1-12 but array is 0-11 based
		monthIndex--;
		// Only 1 to 12 land in range: 3 gives index 2 and March, while 0 or 13 miss and the
		// original text is returned unchanged.
		if ((monthIndex >= 0) && (monthIndex < MONTHS.length)) return MONTHS[monthIndex];
		return value;
	}
}
