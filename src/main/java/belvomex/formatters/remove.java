package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | remove(index[, count])]
 */
public class remove extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
    public String info()
    {
		return "<rsb:info title='[rss:attr | remove(index[, count])]' "+
			"desc='Deletes the characters from the attribute value "+
			"beginning at the index specified by the first parameter.'>" +
			"<ns prefix=String         name=http://www.belvomex.com/formatters/"+
			"string /><input name='index' desc='The position to begin deleting"+
			" the characters .' required='true' /><input name='count' "+
			"desc='The number of characters to delete. If not provided "+
			"it will delete all characters starting from specified index.' "+
			" /><output desc='The string that represents the attribute "+
			"value after the specified number of characters has been deleted.'/>"+
			"</rsb:info>";
    }

    /**
     * Discards characters from the value.
     */
    public String format( String value, String[] args ) throws RSBException
    {
        // At least the index argument is required.
        if( args.length < 1 )
            throw new RSBException(Formatter.getName( this ), "Not enough arguments.");

		// String is blank, nothing to remove.
		if( Formatter.isBlank( value ) )
			return "";

		// Get index to remove characters from.
        int index = Math.max( Formatter.parseInt( args[0], 0 ), 0 );

		// Index passed the end of string, nothing to remove.
		if( index >= value.length() )
			return value;

		// Get the number of characters to remove.
		int amount = value.length();
		// When no count is given, everything from the index to the end is removed.
		if( args.length > 1 )
			amount = Formatter.parseInt( args[1], value.length() );

		// Amount is not positive, nothing to remove.
		if( amount <= 0 )
			return value;

		// The end is clamped, so "abcdef" with index 2 and count 10 gives "ab".
		return value.substring( 0, index ) + value.substring(
			Math.min( value.length(), index + amount ), value.length() );
    }
}
