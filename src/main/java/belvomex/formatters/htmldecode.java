/*
 * HTML-decodes the attribute value through the library's htmlDecode, and gives an empty string for
 * empty input.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Converts the attribute value with html-decoded version.
 *
 */
public class htmldecode extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title = '[rss:attr | htmldecode()]' desc='Converts the attribute value to an HTML decoded string.'><ns prefix=HTML             name=http://www.belvomex.com/formatters/html /><output desc='The result of HTML decoding.'/></rsb:info>"; }
		
	public String format(String value, String[] args) throws RSBException
	{
		// Empty input returns here, before the library is called.
		if (Formatter.isEmpty(value))
			return "";

		return Formatter.htmlDecode(value);
	}

}
