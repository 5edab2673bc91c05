/*
 * Produces a random identifier of 32 hex digits from eight four-digit groups drawn from a
 * SecureRandom. It keeps hyphens in an 8-4-4-4-12 layout only when the first argument converts to
 * true; otherwise the hyphens are stripped. The attribute value is ignored.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.security.SecureRandom;
import java.util.Random;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class guid extends SingleValueFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | guid([printslashes])]' desc='Returns a new Guid.  If true is specified as a parameter, the slashes will be included.'><ns prefix=Miscellaneous    name=http://www.belvomex.com/formatters/misc /><input name='printslashes' desc='The new Guid.' default='False'/><output desc='The new Guid.'/></rsb:info>"; }
	
	public String format(String value, String[] args) throws RSBException 
	{
		boolean printSlashes = false;
			
		if (args != null && args.length > 0)
			printSlashes = Formatter.toBoolean(args[0], false);

		String guid = generateGuid();
				
		if (!printSlashes)
			guid = guid.replaceAll("-", "");

		return guid;
	}
	
	/**
	 * Created on the first call and shared by all later calls.
	 */
	private static Random random;
	
	private static String generateGuid()
	{		
		if (random == null)
			random = new SecureRandom();
		
		String s = "";
		
		for (int i = 0; i < 8; i++)
		{
			// Four hex digits per group.
			String token = Integer.toHexString(random.nextInt(0x10000));
		
			while (token.length() < 4)
				token = "0" + token;
			
			s += token;	
			
			if (i == 1 || i == 2 || i == 3 || i == 4)
				s += "-";					
		}
		
		return s;
	}
}
