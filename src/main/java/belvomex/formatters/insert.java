/*
 * Inserts the second argument into the attribute value at the position given by the first
 * argument, after clamping that position into the value's bounds.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class insert extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | insert(index, string)]' desc='Inserts the specified string at the specified index.'><ns prefix=String         name=http://www.belvomex.com/formatters/string /><input name='index' desc='The index of the position in the original value where the new string should be inserted.' required='true' /><input name='string' desc='The string to insert into the original value.' required='true' /><output desc='The updated string.'/></rsb:info>"; }
	
	public String format(String value, String[] parameters) throws RSBException { 
												
		// Both the index and the string are required, and any further parameters are ignored.
		if (parameters.length < 2) throw new RSBException(Formatter.getName(this), "Not enough arguments.");				
		// The index is clamped to the range 0 through length, so for "abc" an index of -2 inserts
		// at the front and 9 appends at the end.
		int start = Math.min(Math.max(Formatter.toInt(parameters[0], 0), 0), value.length());
		String str = parameters[1];			
		return value.substring(0, start) + str + value.substring(start);		
	}
	
}
