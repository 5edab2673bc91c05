/*
 * Formats the last-modified time that java.io.File reports for the path in the attribute value,
 * using the library Parser's "s" pattern.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import java.io.File;
import java.util.Date;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the last modification time of a file represented by the attribute value.
 */
public class getfilemtime extends SingleValueNotNullFormatter implements RSBFormatter
{
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "()]' desc='Returns the last modification time of a file represented by the attribute value.'>" 
			+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />" 
			+ "<output desc='The last modification time of a file.'/>" 
			+ "</rsb:info>";
	}

	public String format(String value, String[] args) throws RSBException {
		// An empty value gives an empty string instead of a time.
		if (Formatter.isEmpty(value))
			return "";

		File file = new File(value);			
		// File.lastModified returns 0 for a missing file, so such a path gives the time for epoch
		// zero rather than an error.
		return new Parser(new Date(file.lastModified())).format("s");
	}

}
