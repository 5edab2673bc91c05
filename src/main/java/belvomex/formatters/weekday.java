/*
 * Parses the attribute value as a date and returns its day of the week as a number from 0 to 6; an
 * optional first parameter gives the input format, and any failure is rethrown as an RSBException.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class weekday extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));		
		buffer.append("([inputformat])]' desc='Returns the day of the week as an integer, where Monday is 0 and Sunday is 6.'>");
		buffer.append("<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />");
		buffer.append("<input name='inputformat' desc='The input format specifier. Default is auto detected.'>");
		buffer.append("<output desc='The day of the week as integer.' />");		
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		try {
			String inputFormat = null;

			// With no parameter the input format stays null and is passed as such to
			// Formatter.parseDate.
			if (args != null && args.length > 0) inputFormat = args[0];

			// The parser's day number is shifted down by one, so a raw 1 becomes 0 and a raw 2
			// becomes 1.
			int day = Formatter.parseDate(value, Parser.getInstance(), inputFormat).getDayOfWeek() - 1;
			// A raw 0 would give -1, so it is wrapped to 6 instead.
			if (day < 0) day=6;

			return Formatter.intToString(day);
		}	    
		catch (Exception ex) {
			// Parse and lookup failures alike surface with the formatter name and the message from
			// Formatter.exceptionMessage.
			throw new RSBException(Formatter.formatterName(this), Formatter.exceptionMessage(ex));
		}
	}
}
