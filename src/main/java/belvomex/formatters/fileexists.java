/*
 * Treats the attribute value as a file path. Returns the first argument (default true) when
 * Formatter.fileExists reports it present, otherwise the second argument (default false).
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class fileexists extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return 
			"<rsb:info title='[rss:attr | fileexists([ifexist][, ifnotexist])]' "
			+ "desc='Returns true(or ifexist) if the file exists, false(or ifnotexist) otherwise.'>"
			+ "<ns prefix='Path'           name=http://www.vendor.example/formatters/path />"
			+ "<input name='ifexist' desc='The value returned if file exists.' default= 'true' />"
			+ "<input name='ifnotexist' desc='The value returned if file does not exists.' default= 'false' />"
			+ "<output desc='The string true/false or ifexist/ifnotexist as described.'/>"
			+ "</rsb:info>";
	}
	
	@Override
	public String format(String value, String args[]) throws RSBException 
	{
		String res = (args != null && args.length > 0) ? args[0] : "true";
		String res2= (args != null && args.length > 1) ? args[1] : "false";
		
		          
		// A null or empty value skips the file check and returns the not-found result.
		return (!Formatter.isNullOrEmpty(value) && Formatter.fileExists(value)) 
			? res 
			: res2;
	}
}
