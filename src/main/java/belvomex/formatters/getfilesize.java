/*
 * Returns the length in bytes that java.io.File reports for the path in the attribute value, as
 * decimal text.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.io.File;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the file size from the path represented by attribute value.
 */
public class getfilesize extends SingleValueNotNullFormatter implements RSBFormatter
{
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "()]' desc='Returns the file size from the path represented by attribute value.'>" 
			+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />" 
			+ "<output desc='The size of the file.'/>" 
			+ "</rsb:info>";
	}

	public String format(String value, String[] args) throws RSBException {
		if (Formatter.isEmpty(value))
			return "";

		File file = new File(value);			
		// File.length returns 0 for a missing file, so such a path gives "0" rather than an error.
		return file.length() + "";
	}

}
