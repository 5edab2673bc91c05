/*
 * Returns the number of chars in the attribute value as text, and empty input gives the text for
 * zero.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the length of a value.
 */
public class getlength extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the attribute value.'><ns prefix=String         name=http://www.belvomex.com/formatters/string /><output desc='The number of characters.'/></rsb:info>"; }
	
	public String format(String value, String[] args) throws RSBException {				
		if (Formatter.isEmpty(value))
			return Formatter.toText(0);
		// String.length counts UTF-16 units, so a character outside the basic plane counts as two.
		return Formatter.toText(value.length());
	}
	
}
