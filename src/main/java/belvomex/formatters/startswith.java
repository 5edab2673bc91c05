/*
 * Tests whether the attribute text begins with the first argument. It returns the second argument
 * on a match and the third otherwise, defaulting to 'true' and 'false'.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class startswith extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' " +
				"desc='Determines whether the attribute values starts with the specified parameter .'>" +
				"<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
				"<input name='substring' desc='The string expected at the begining.' required='true' />" +
				"<input name='iftrue' desc='The value returned the attribute value starts with the parameter value.' default= 'true' />" +
				"<input name='iffalse' desc='The value returned the attribute value does not starts with the parameter value.' default= 'false' />" +
				"<output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
	}
	
	@Override
	public String format(String text, String[] args) throws RSBException {
		if(args.length < 1)
			throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
		String ift = (args != null && args.length > 1) ? args[1] : "true";
		String iff = (args != null && args.length > 2) ? args[2] : "false";
		// The test is case-sensitive, and an empty prefix always matches. Text 'abc' with args
		// 'ab', 'yes', 'no' gives 'yes', and with 'AB' as the prefix gives 'no'.
		return text.startsWith(args[0]) ? ift : iff;
	}
}
