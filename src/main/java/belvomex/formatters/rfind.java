/*
 * Reports the last position of a substring within the attribute value, searching backward from an
 * optional start index. The result is the index as text, or -1 when the substring is absent.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | rfind( substring[, startindex]) ]
 */
public class rfind extends SingleValueNotNullFormatter implements RSBFormatter
{
    /**
     * Formatter info.
     */
    public String info()
    {
        return "<rsb:info title='[rss:attr | rfind(substring[, startindex]) ]'"+
			" desc='Returns the highest index at which the substring is found"+
			" in the attribute value.'><ns prefix=String         name=http://"+
			"www.belvomex.com/formatters/string /><input name='substring' desc="+
			"'The string to search for in the original value.' required='true' "+
			"/><input name='startindex' desc='The index at which to start the "+
			"search.' /><output desc='The index at which the substring is found. "+
			" If the substring is not found, -1 is returned.'/></rsb:info>";
    }

    /**
     * Finds the substring in value as specified in parameters.
     */
    public String format( String value, String[] parameters ) throws RSBException
    {
        if( parameters.length < 1 )
            throw new RSBException( Formatter.getName(this), "Formatter accepts single valued parameter." );
		// Without a second argument, the search starts from the last character.
		int start = value.length() - 1;
		if( parameters.length > 1 )
			start = Formatter.parseInt( parameters[ 1 ], value.length() - 1 );
		// The start is clamped into 0 through length-1, so for "hello" a start of 99 becomes 4 and
		// -3 becomes 0. For an empty value the bound becomes -1 and then 0.
		start = Math.max( Math.min( start, value.length() - 1 ), 0 );
        // lastIndexOf finds matches beginning at or before start, so "abcabc" searched for "bc"
        // from 3 returns 1.
        return Formatter.toText( value.lastIndexOf( parameters[0], start ) );
    }
}
