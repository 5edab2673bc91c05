/*
 * SQL-style YEAR function that checks for exactly one argument and forwards it to a shared year
 * formatter, so parsing and error handling are those of year.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class year2 extends function implements RSBFormatter {

	/**
	 * One instance serves every call; year as shown keeps no fields between calls.
	 */
	private final static year yearFormatter = new year();

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='YEAR(date)' desc='An integer that represents the year of the specified date..'><ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<input name='date' desc='A datetime string.' req=true/>");
		buffer.append("<output desc='An integer that represents the year of the specified date.' xs:type='int'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}


	@Override
	public String format(String[] args) throws RSBException {	 
		if (args.length != 1) throw new RSBException("YEAR", "Formatter accepts 1 valued parameter.");
		// The empty array means year finds no parameter and hands a null input format to the date
		// parser.
		return yearFormatter.format(args[0], new String[] {});
	}
}
