/*
 * Returns the root directory of a path from the attribute value through the library's rootPath.
 * When the value is empty it returns an empty string without calling it.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class getrootpath extends SingleValueNotNullFormatter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | " +  Formatter.getName(this) + "()]' desc='Returns the root directory for the specified path string.'>"
	  + "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />"
	  + "<output desc='The root directory path.'/>"
	  + "</rsb:info>"; }
		
	public String format(String value, String[] args) throws RSBException {
		if (Formatter.isEmpty(value)) return "";
		return Formatter.rootPath(value);
	}
		
}
