/*
 * Returns the last name element of a path through java.io.File.getName, and gives an empty string
 * for empty input or a folder. If that throws, it cuts after the last slash or backslash instead.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.io.File;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the file name from the path.
 */
public class getfilename extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "()]' desc='Returns the file name from the path represented by attribute value.'>"
				+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />"
				+ "<output desc='The name of the file, including the file extension.'/>" + "</rsb:info>";
	}

	public String format(String value, String[] args) throws RSBException {
		try {
			if (Formatter.isEmpty(value) || Formatter.isFolder(value))
				return "";

			File file = new File(value);
			return file.getName();
		}
		catch (Exception e) {
			// fall back to splitting on the last path separator
			int n = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
			String result = value;
			if (n >= 0) {
				result = value.substring(n + 1);
			}
			// A remaining "." or ".." gives an empty string.
			if (result.equals(".") || result.equals("..")) {
				return "";
			}
			return result;
		}
	}
}
