/*
 * Returns the canonical path of the directory the process runs in, by resolving "." through
 * java.io.File. The attribute values and arguments are ignored.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.io.File;
import java.io.IOException;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class getcwd implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | getcwd()]' desc='Returns the current working directory.'><ns prefix='Path'           name=http://www.belvomex.com/formatters/path /><output desc='The current working directory.'/></rsb:info>"; }
	
	public String format(String[] parameters, String[] attrs) throws RSBException 
	{
		try {
			File tempFile = new File(".");
			return tempFile.getCanonicalPath();
		}
		catch (IOException e) {
			// An IOException from resolving the path is rethrown with the formatter's name.
			throw new RSBException(Formatter.getName(this), "Could not get current directory: " + Formatter.messageOf(e));
		}
	}
	
}
