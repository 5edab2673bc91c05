/*
 * Returns the parent directory of a path given as the attribute value. It uses the library's
 * parentPath and, if that throws, cuts the string at its last slash or backslash.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class getdirname extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.getName(this) + "()]' desc='Returns the directory name from the path represented by attribute value.'>"
				+ "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />"
				+ "<output desc='The directory name.'/>" + "</rsb:info>";
	}

	public String format(String value, String[] args) throws RSBException {
		if (Formatter.isEmpty(value))
			return "";

		try {
			return Formatter.parentPath(value);
		}
		catch (Exception e) {
			// fall back to splitting on the last path separator
			int n = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
			String result = value;
			if (n >= 0) {
				result = value.substring(0, n);
			}
			// A result of "." or ".." gives an empty string.
			if (result.equals(".") || result.equals("..")) {
				return "";
			}
			return result;
		}
	}
}
