/*
 * Tests whether the attribute value ends with the first argument and returns a chosen or default
 * string for each outcome.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class endswith extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return 
			"<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' "
			+ "desc='Determines whether the attribute values starts with the specified parameter.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='substring' desc='The string expected at the end.' required='true' />"
			+ "<input name='iftrue' desc='The value returned the attribute value ends with the parameter value.' default= 'true' />"
			+ "<input name='iffalse' desc='The value returned the attribute value does not ends with the parameter value.' default= 'false' />"
			+ "<output desc='The string true/false or iftrue/iffalse as described.'/>"
			+ "</rsb:info>";
	}
	
	@Override
	public String format(String value, String args[]) throws RSBException {
		// Only the suffix is required, and any arguments after the third are ignored.
		if (args.length < 1) {
			throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
		}
		String res = "true";
		String res2= "false";
		// Optional overrides: with args "ab" and "yes", the value "cab" gives yes and "cad" gives
		// false.
		if (args != null && args.length > 1) { res  = args[1]; }
		if (args != null && args.length > 2) { res2 = args[2]; }
		
		// String.endsWith matches an empty suffix, so an empty first argument always returns the
		// true result.
		return (value.endsWith(args[0])) ? res : res2;
	}
}
