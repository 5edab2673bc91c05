/*
 * Turns a path from the attribute value into an absolute path through the library's absolutePath,
 * and gives an empty string for empty input. fullpath inherits this behavior unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/** Returns the full path. */
public class getfullpath extends SingleValueNotNullFormatter implements RSBFormatter
{	// [rss:attr | getfullpath()]
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "()]' desc='Returns the absolute path for the specified path string.'>" 
				+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />"
				+ "<output desc='The full qualified location path.'/>" 
				+ "</rsb:info>";
	}
		
	public String format(String value, String[] args) throws RSBException {
		// Empty input stops here, so absolutePath is never called with it.
		if (Formatter.isEmpty(value))
			return "";

		return Formatter.absolutePath(value);
	}

}
