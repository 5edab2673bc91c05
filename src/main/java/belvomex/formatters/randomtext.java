/*
 * Builds a random alphanumeric string of a requested length, 8 by default, and ignores the
 * attribute value. The index of each position decides whether it gets a digit, an uppercase letter
 * or a lowercase letter.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class randomtext extends SingleValueFormatter implements RSBFormatter
{
	 /**
	 * Static random.
	 */
	private static final java.util.Random random = new java.util.Random();

    /**
     * Formater info.
     */
    public String info()
    {           
		return "<rsb:info title='[ rss:attr | randomtext([count])]'"+
			" desc='Returns random text for the specified amount of characters."+
			"  If empty, the default is 8.'><ns prefix=Miscellaneous    name="+
			"http://www.belvomex.com/formatters/misc /><input name='count' desc="+
			"'The number of characters to return.  The default is 8.' default="+
			"'8'/><output desc='The random text.'/></rsb:info>";
    }

    /**
     * Returns text based upon the character count.
     */
    public String format( String value, String[] args) throws RSBException
    {
       // The length stays 8 unless exactly one argument is given. Any exception from parsing is
       // swallowed, so a bad count keeps 8.
       int amount = 8;
       if( args.length == 1 )
       {
            try
            {
                amount = Formatter.parseInt( args[0], 8);
            }
            catch( Exception e ) {}
       }

         String data = "";
         // A zero or negative amount skips the loop and returns an empty string.
         for( int i = 0; i < amount; i++ )
         {
             // Even positions get digits 0-9, odd positions divisible by 3 get A-Z, and other odd
             // positions get a-z. For length 8, indices 0,2,4,6 are digits, index 3 is uppercase,
             // and indices 1,5,7 are lowercase.
             if( i % 2 == 0 )
                data += (char) (48 + random.nextInt(10));
             else if( i % 3 == 0 )
                data += (char) (65 + random.nextInt(26));
             else
                data += (char) (97 + random.nextInt(26));
         }
         return data;
	}
}
