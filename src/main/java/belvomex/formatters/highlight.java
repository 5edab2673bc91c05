/*
 * Registered as an HTML formatter, but its format always throws an RSBException naming the
 * formatter, so any use is reported as unsupported instead of returning a value.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/** Colorizes RSBScript for easier viewing. */
public class highlight extends SingleValueNotNullFormatter implements RSBFormatter 
{	
	public String info() {
		return "<rsb:info title='[rss:attr | "+Formatter.getName(this)+"()]' desc='Colorizes RSBScript for easier viewing.'>"
		+ "<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />"
		+ "<output desc='The colorized HTML string.' />"
		+ "</rsb:info>"; }
		
	public String format(String value, String[] parameters) throws RSBException 
	{
		// The value and parameters are never read.
		throw new RSBException(Formatter.getName(this), "Not support this formatter.");
	}
}
