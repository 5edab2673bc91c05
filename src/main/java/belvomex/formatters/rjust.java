/*
 * Right-justifies the attribute value by prepending a fill character until the value reaches a
 * requested width. A value already at least that wide is returned unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | rjust(width[, character])]
 */
public class rjust extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
	public String info()
	{
		return "<rsb:info title='[rss:attr | rjust(width[, character])]' "+
			"desc='Returns the attribute value right justified in a string of "+
			"length specified by the second parameter. Padding is done using "+
			"the fillchar specified by the first parameter.'><ns prefix="+
			"String         name=http://www.belvomex.com/formatters/string "+
			"/><input name='width'     desc='The total width of the output "+
			"string.' required='true'/><input name='character' desc='The "+
			"character used for padding, if not specified this defaults to"+
			" a space.' default=' ' /><output desc='The string right justified "+
			"with the required padding.  The original string is returned if the "+
			"requested width is less than length of the attribute.'/></rsb:info>";
	}

    /**
     * Pads the value on the left up to the specified width.
     */
    public String format( String value, String[] parameters ) throws RSBException 
    {
		// The width argument is required.
		if (parameters.length < 1)
			 throw new RSBException( Formatter.getName( this ),
				"Formatter accepts single valued parameter." );

		// The fill character defaults to a space; when a second argument exists, only its first
		// character is used.
		char fchar = ' ';
		if (parameters.length > 1 )
			 fchar = parameters[1].charAt(0);

		// The width is parsed with 0 as the fallback, so an unparsable width never pads.
		int width = Formatter.parseInt( parameters[ 0 ], 0 );
		if( value.length() < width )
		{
			// The padding is the width minus the current length, so "42" with width 5 and fill '0'
			// gets 3 characters and becomes "00042".
			int count = width - value.length();
			String fill = "";
			for( int i = 0; i < count; i++ )
			{
				// The fill string is built one character per pass and then placed in front of the
				// value.
				fill = fill + fchar;
			}
			return fill + value;
		}
		return value;
	 }  
}
