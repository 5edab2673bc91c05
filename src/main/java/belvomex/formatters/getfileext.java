/*
 * Returns the extension of the file named by a path, dot included, by taking the name from
 * getfilename and cutting it at its last dot.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class getfileext extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | " +  Formatter.getName(this) + "()]' desc='Returns the file extension from the path represented by attribute value.'>"
	+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />"
	+ "<output desc=\"\"The extension of the file, ie '.htm'.\"\"/>"
	+ "</rsb:info>"; }
	
	public String format(String value, String[] args) throws RSBException {
		
		if (Formatter.isEmpty(value))
			return "";
		
		String fileName = new getfilename().format(value, null);
		
		// Only the last dot counts: "a.tar.gz" gives ".gz", and a name with no dot gives an empty
		// string.
		int n = fileName.lastIndexOf( '.');
		if (n < 0)
			return "";
		
		return fileName.substring( n);									
	}
	
}
