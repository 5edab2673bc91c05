package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class fromfiletime extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | fromfiletime([outputformat])]' desc='Converts a valid Filetime to a valid DateTime value formatted as specified by the parameter if one was provided.'><ns prefix='Date'           name=http://www.belvomex.com/formatters/date /><input name='outputformat' desc='The output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), 'MM/dd/yy', etc.' /><output desc='The filetime converted to a valid DateTime string.'/></rsb:info>"; }
	
	/**
	 * The value is parsed relative to the current time, then rendered with the given specifier; a
	 * null format is passed on as is when no argument was supplied. Any failure, including parse
	 * errors, is rethrown below as an RSBException carrying this formatter's name.
	 */
	public String format(String value, String[] args) throws RSBException { try {  // formatter fromfiletime
			
		String format = null;
																		
			// The output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), 'MM/dd/yy', etc.
			if (args != null && args.length > 0)
				format = args[0];
												
		// The filetime converted to a valid DateTime string.
		return Formatter.parseWith(value, Parser.now()).format(format);
												
				
			} catch (Exception ex) {
				// Wrapping keeps callers to one exception type; the original message text is
				// preserved.
				throw new RSBException(Formatter.getName(this), Formatter.messageOf(ex));
			}
		} 
	
}
