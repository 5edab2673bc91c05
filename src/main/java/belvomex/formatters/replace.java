package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | replace( oldvalue, newvalue[, ishex] )]
 */
public class replace extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
    public String info()
    {
		return "<rsb:info title='[rss:attr | replace(oldvalue, newvalue[, ishex])]'"+
			" desc='Replaces all occurrences of the first parameter in the string"+
			" represented by the attribute value with the value of the second "+
			"parameter.'><ns prefix=String         name=http://www.belvomex.com/"+
			"formatters/string /><input name='oldvalue' desc='The string to be "+
			"replaced.' required='true' /><input name='newvalue' desc='The string"+
			" to replace all occurences of the first parameter.' required='true'"+
			" /><input name='ishex' desc=\"\"Set to 'true' if the first parameter "+
			"is a hex representation of a character to replace.\"\" default='false' />"+
			"<output desc='The attribute value with all occurences of the first "+
			"parameter replaced with the value of the second parameter.'/></rsb:info>";
    }

    /**
     * Replaces characters.
     */
    public String format( String value, String[] args ) throws RSBException
    {
        // Both the old and the new value are required.
        if( args.length < 2 )
            throw new RSBException(Formatter.getName( this), "Not enough arguments.");

		// String is blank, no characters to replace.
		if( Formatter.isBlank( value ) )
			return value;

		// Find out if first argument is hex, if so convert to a char.
		if( args.length > 2 && "true".equals( args[2].toLowerCase() ) )
			args[0] = this.hexToChar( args[0] );

		// If the search criteria is empty then add new string.
		if( "".equals( args[0] ) )
			return args[1];

     	return Formatter.replaceText( value, args[0], args[1] );
    }

	/**
	 * Converts hex characters to actual characters.
	 */
	private String hexToChar( String hex )
	{
		int value;
		// Text that is not hex throws NumberFormatException.
		value = Integer.parseInt( hex, 16 );
		// Only the low 16 bits of the code are kept by the char cast.
		return new Character( (char) value ).toString();
	}
}
