/*
 * Keeps current_timestamp's formatting unchanged and overrides only info, so GETDATE() describes
 * itself but gives the same output as its parent.
 */
package belvomex.formatters;

import belvomex.RSBFormatter;

public class getdate extends  current_timestamp implements RSBFormatter 
{
	@Override
	public String info()
	{ return "<rsb:info title='GETDATE()' desc='Returns the current database system timestamp as a datetime value. It is equal to CURRENT_TIMESTAMP and SYSDATETIME.'><ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string /><output desc='Returns current system timestamp.' xs:type='datetime'/></rsb:info>"; }	
		
}
