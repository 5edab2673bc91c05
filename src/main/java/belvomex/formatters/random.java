/*
 * Returns a pseudo-random integer from zero up to, but not including, a bound given as the first
 * argument. The default bound is 100. The attribute value itself is never read.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class random extends SingleValueFormatter implements RSBFormatter 
{
	/**
	 * Static random.
	 */
	private static final java.util.Random random = new java.util.Random();

	/**
	 * Formatter info.
	 */
	public String info() 
	{
		return "<rsb:info title='[rss:attr | " + Formatter.getName( this ) + 
			"([value])]' desc='Returns a random integer between 0 and the parameter"+
			" value.'><ns prefix=Math             name=http://www.belvomex.com/" +
			"formatters/math /><input name='value' desc='The random integer between"+
			" 0 and the specified this value.' default='100' /><output desc='A "+
			"random integer between 0 and the specified parameter value.'/>" +
			"</rsb:info>";
	}

	/**
	 * Formats.
	 */
	public String format( String value, String[] args ) throws RSBException 
	{
		// The bound is 100 when args is null or empty, and 100 is also the fallback given to
		// parseInt.
		int parameter = 100;
		if ( args != null && args.length > 0 ) 
			parameter = Formatter.parseInt( args[0], 100 );

		// nextInt excludes its bound, so the default gives 0 through 99, and a bound of zero or
		// less makes nextInt throw IllegalArgumentException. One static Random is shared by every
		// instance, including those of rand.
		int rand = random.nextInt( parameter );
		return Formatter.toText( rand );
	}
}
