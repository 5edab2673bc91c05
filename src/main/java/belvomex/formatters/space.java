/*
 * Implements SQL-style SPACE: returns as many space characters as the single numeric argument asks
 * for.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class space extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SPACE(repeatcount)' desc='Returns a string of repeated spaces.'>" +
				"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +	
				"<input name='repeatcount' desc='The number of spaces.' required='true' />" +
				"<output desc='The string of repeated spaces.'/></rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 1)                     { throw new RSBException(Formatter.nameOf(this), "Formatter accepts 1 valued parameter."); }
		if(args[0] == null) {
			return "";
		}
		int cnt = 0;
		// An unparsable count stays at 0, so text such as 'abc' gives an empty string, as do a
		// null count and a negative count.
		try {
			cnt = Integer.parseInt(args[0]);
		} catch(Exception ex) {
		}
		String res = "";
		// Appends one space per pass, so '3' gives a string of three spaces.
		while (cnt > 0) {
			res += ' ';
			cnt--;
		}
		return res;		
	}
	 
}
