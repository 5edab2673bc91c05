/*
 * HTML-encodes the attribute value through the library's htmlEncode, and gives an empty string for
 * empty input.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBFormatter;

/**
 * Encodes the attribute value with html-encoded version.
 *
 */
public class htmlencode extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title = '[rss:attr | htmlencode()]' desc='Converts the attribute value to an HTML encoded string.'><ns prefix=HTML             name=http://www.belvomex.com/formatters/html /><output desc='The result of HTML encoding.'/></rsb:info>"; }
		
	/**
	 * Unlike most of the formatters here, this format declares no RSBException.
	 */
	public String format(String value, String[] args)
	{
		if (Formatter.isEmpty(value))
			return "";

		return Formatter.htmlEncode(value);
	}

}
