package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | regexreplace(search, replacewith[, startat])]
 */
public class regexreplace extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
    public String info()
    {
		return "<rsb:info title='[rss:attr | regexreplace(search, "+
			"replacewith[, startat])]' desc='Replaces all occurences "+
			"of search found in rss:attr with replacewith.'><ns "+
			"prefix=String         name=http://www.belvomex.com/formatters/"+
			"string /><input name='search'        desc='The regular "+
			"expression to search with.'   required=true /><input "+
			"name='replacewith'   desc='The text to replace the match "+
			"with.'      required=true /><input name='startat'       "+
			"desc='The character index at which to start replacement.' "+
			"default='0' /><output                     desc='The regex"+
			" replaced string.'/></rsb:info>";
    }

    /**
     * Replaces all occurences found.
     */
    public String format( String value, String[] args ) throws RSBException
    {
		// Check arguments count.
		if( args.length < 2 )
			throw new RSBException( Formatter.getName( this),
				"You must provide both the search string " +
				"and the replacement text to regexreplace.");

		// Empty strings do not have any characters to replace.
		if( Formatter.isBlank( value ) )
			return value;

		// Get the index at which to start replacing.
		int start = 0;
		// The start index must lie within the value, or substring below throws.
		if ( args.length > 2 )
			start = Formatter.parseInt( args[2], 0 );

		// If the search criteria is empty then add new string.
		if( "".equals( args[0] ) )
			return args[1];

		// Replace all occurences of search criteria.
		String unaffected = value.substring( 0, start );
		// The search text is a regular expression, and the replacement follows replaceAll rules,
		// so "$" and "\" in it are special.
		String affected = value.substring( start ).replaceAll(
			args[0], args[1] );

		// Text before the start index is kept unchanged.
		return unaffected +	affected;
	}
}
