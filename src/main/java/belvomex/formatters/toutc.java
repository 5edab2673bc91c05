/*
 * Parses the attribute value as a date and writes it back out as UTC. format() chooses input and
 * output format strings from up to two parameters, hands parsing to Formatter.parseDate with the
 * shared Parser instance and formats the result; info() lists the output format choices.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class toutc extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append("toutc([outputformat][, inputformat])]' desc='Returns the date specified by attribute value converted to UTC and formatted as specified by the parameter if one was provided.'>");
		buffer.append("<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />");
		buffer.append("<input name='outputformat' desc='The format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), 'MM/dd/yy', etc.' default=' ' />");
		buffer.append("<output desc='The date converted to UTC and fromatted as specified.'/>"); 
		buffer.append("</rsb:info>");
		return buffer.toString();
	}


	@Override
	public String format(String value, String[] args) throws RSBException {	 
		try {
			// Both formats start null, and that null is what gets passed on when args is null or
			// empty.
			String inputFormat = null, outputFormat = null;

			if (args != null) {
				if (args.length > 0) outputFormat = args[0];
				if (args.length > 1) inputFormat = args[1];    
				// When Formatter.isEmpty reports the output format empty, the input format is
				// reused, so a blank first parameter with MM/dd/yy as the second writes the result
				// in the pattern it was read with.
				if (Formatter.isEmpty(outputFormat)) outputFormat = inputFormat;
			}

			return Formatter.parseDate(value, Parser.getInstance(), inputFormat).format(outputFormat, true);
		}
		catch (Exception ex) {
			// Every failure from parsing or formatting, checked or not, surfaces as an
			// RSBException tagged with the formatter name and the message from
			// Formatter.exceptionMessage.
			throw new RSBException(Formatter.formatterName(this), Formatter.exceptionMessage(ex));
		}
	}
}
