/*
 * Reports, as text, the index of the first occurrence of the substring parameter in the attribute
 * value, searching from an optional start index; info() returns the help markup that describes
 * those same parameters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | lfind( substring[, startindex]) ]: the lowest index of the substring, the mirror of
 * rfind.
 */
public class lfind extends SingleValueNotNullFormatter implements RSBFormatter
{
    public String info()
    {
        return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "(substring[, startindex]) ]'"+
			" desc='Returns the lowest index at which the substring is found"+
			" in the attribute value.'>" + Core.STRING_NS + "<input name='substring' desc="+
			"'The string to search for in the original value.' required='true' "+
			"/><input name='startindex' desc='The index at which to start the "+
			"search.' default='0' /><output desc='The index at which the substring is found. "+
			" If the substring is not found, -1 is returned.'/></rsb:info>";
    }

    public String format( String value, String[] parameters ) throws RSBException
    {
        // Only the substring is required; without it the call fails with an error naming this
        // formatter.
        if( parameters.length < 1 )
            throw new RSBException( Formatter.getName(this), "Formatter accepts single valued parameter." );
		int start = 0;
		if( parameters.length > 1 )
			start = Formatter.parseInt( parameters[ 1 ], 0 );
		// Negative starts are clamped to 0; for value banana, substring an and start 2, indexOf
		// gives 3.
		start = Math.max( start, 0 );
        return Formatter.toText( value.indexOf( parameters[0], start ) );
    }
}
