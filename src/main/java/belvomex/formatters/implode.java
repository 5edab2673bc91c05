package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns a string containing a string representation of all the array elements in the same order, with the glue string between each element.
 */ 
public class implode implements RSBFormatter
{
	public String info()
	{ return "<rsb:info title='[rss:attr | "+ Formatter.getName(this) +"([separator])]' desc='Implodes multiple values to a string separated by a separator.'>" 
		+"<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+"<input name='separator' desc='The separator.' default=' ' />" 
		+"<output desc='All the values of the attribute concatenated using the separator.'/>.'"
		+"</rsb:info>"; }
	
	/**
	 * A missing attribute is an error, but an empty array yields an empty string. The default
	 * separator is a single space.
	 */
	public String format(String[] actual, String[] defaults) throws RSBException
	{
		String result = "", separator = " ";
	
		if (actual == null)
			throw new RSBException(Formatter.getName(this), "The attribute must exist for it to be exploded");
		
		if (defaults != null && defaults.length > 0)
			separator = defaults[0];
		
		for (int i = 0; i < actual.length; i++)
		{
			// The separator goes only between elements, so ["a","b"] with "," gives "a,b".
			if (i != 0) result += separator;
			
			result += actual[i];
		}
		
		return result;
	}
}
