/*
 * Joins every value of a multi-valued attribute into one string. The delimiter goes between
 * neighbouring values but not after the last one.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | print([delim])]
 */
public class print implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
    public String info()
    {
		return "<rsb:info title='[rss:attr | print([delim])]' desc="+
			"'Returns a string with all the values of the attribute "+
			"concatenated using the specified delimiter.'><ns prefix=" +
			"String         name=http://www.belvomex.com/formatters/string " +
			"/><input name='delim' desc='Delimiter to separate values with' "+
			"default=','/><output desc='The concatenated values.'/></rsb:info>";
    }

	/**
	 * Formats.
	 */
	public String format( String[] value, String[] args ) throws RSBException
	{
		// A null or empty value array throws instead of returning an empty string.
		if( value == null || value.length < 1 )
			throw new RSBException( Formatter.getName( this ),
				"Attribute value is required." );

		// The comma is the default; an explicit empty first argument produces values with no
		// separator.
		String delim = ",";
		if( args != null && args.length > 0 )
			delim = args[0];

		String print = "";
		for( int i = 0; i < value.length; i++ )
		{
			print += value[i];
			// The delimiter is skipped after the last element, so ["a","b","c"] with "-" gives
			// "a-b-c". A null element appears as "null" through string concatenation.
			if( i != value.length - 1 )
				print += delim;
		}

		return print;
	}
}
