/*
 * Upper-cases the first character of the input when it is a letter and leaves the rest of the
 * string unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the original attribute value with only its first character capitalized.
 * 
 *
 */
public class capitalize extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info()	{
		return "<rsb:info title='[rss:attr | capitalize()]' desc='Returns the original attribute value with only its first character capitalized.'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<output desc='The attribute value with its first letter capitalized.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		// Empty input returns an empty string before charAt(0) is reached.
		if (Formatter.isEmpty(input))
			return "";
		
		char c = input.charAt(0);
		// A leading digit, space or symbol is left as is; later letters are never changed.
		if (Character.isLetter(c)) {
			c = Character.toUpperCase(c);
		}
			
		return c + input.substring(1);
	}

}
