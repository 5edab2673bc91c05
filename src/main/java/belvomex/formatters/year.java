/*
 * Returns the year of the date in the attribute value as text; format() parses with the shared
 * Parser instance and an optional input format from the first parameter, and info() documents the
 * formatter under the Date prefix. year2 reuses this class for its SQL-style form.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class year extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));		
		buffer.append("()]' desc='Returns the year component of the date represented by the attribute value .'>");
		buffer.append("<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />");
		buffer.append("<input name='inputformat' desc='The input format specifier. Default is auto detected.'>");
		buffer.append("<output desc='The year.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		try {
			String inputFormat = null;

			// Without a parameter null is passed as the input format.
			if (args != null && args.length > 0) inputFormat = args[0];

			// The int from getYear is turned into text with Formatter.intToString; a parse failure
			// drops to the catch below.
			return Formatter.intToString(Formatter.parseDate(value, Parser.getInstance(), inputFormat).getYear());
		}	    
		catch (Exception ex) {
			// Any exception is rethrown as an RSBException carrying the formatter name.
			throw new RSBException(Formatter.formatterName(this), Formatter.exceptionMessage(ex));
		}
	}
}
