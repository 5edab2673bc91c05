/*
 * Keeps sysutcdatetime's formatting unchanged and overrides only info, so GETUTCDATE() describes
 * itself but gives the same output as its parent.
 */
package belvomex.formatters;

import belvomex.RSBFormatter;

public class getutcdate extends sysutcdatetime implements RSBFormatter 
{
	@Override
	public String info()
	{ return "<rsb:info title='GETUTCDATE()' desc='Returns the current system date and time as UTC time. It is equal to SYSUTCDATETIME.'><ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string /><output desc='The current system date fromatted as specified.' xs:type='datetime'/></rsb:info>"; }
	
}
