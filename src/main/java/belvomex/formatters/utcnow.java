/*
 * Returns the current date and time in UTC, formatted by the shared Parser instance. The attribute
 * value is never read; the only input is an optional output format as the first parameter, and the
 * class extends SingleValueFormatter rather than the not-null variant.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class utcnow extends SingleValueFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		// The name from Formatter.formatterName is lower-cased here so the title shows the
		// lower-case usage form.
		buffer.append(Formatter.formatterName(this).toLowerCase());		
		buffer.append("([outputformat])]' desc='Returns the current system UTC date and time.'>");
		buffer.append("<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />");
		buffer.append("<input name='outputformat' desc='The format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), 'MM/dd/yy', etc.' default=' ' />");
		buffer.append("<output desc='Current date and time expressed as Coordinated Universal Time(UTC).'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {
		// A null or empty args array both send a null format, leaving the choice of output form to
		// Parser.format; the true flag is the same one toutc passes when formatting.
		String utcDate=Parser.getInstance().format((args!=null)&&(args.length>0)?args[0]:null,true);
		return utcDate;	    
	}
}
