/*
 * Splits the attribute text on a delimiter and returns one token chosen by a 1-based index.
 * Positive indexes count from the right and negative ones from the left.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class rsplit extends SingleValueNotNullFormatter implements RSBFormatter {
	
	public String info() {
		return "<rsb:info title='[rss:attr | rspit(delimiter, index)]' " +
				"desc='Splits the string represented by the attribute value, using the first " +
				"parameter as a delimiter, into tokens, and returns the token at the index " +
				"specified by the second parameter, counting from the right.'>" +
				"<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
				"<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" +
				"<input name='index' desc='The index of the token requested, where the first token is at index 1.' required='true' />" +
				"<output desc='The requested token.'/></rsb:info>";
	}
	
	@Override
	public String format(String text, String[] args) throws RSBException {
		if(args.length < 2) {
			throw new RSBException(Formatter.nameOf(this), "Not enough arguments.");
		}
		int n = Formatter.toInt(args[1], 1);
		// An index of 0 or blank text yields an empty string, and a blank delimiter falls back to
		// a single space.
		if((n != 0) && !Formatter.isBlank(text)) {
			String[] tokens = Formatter.split(text, false, Formatter.isBlank(args[0]) ? " " : args[0]);  
			int len = tokens.length;
			
			// Maps the index to an array position. For 'a,b,c' split on ',', index 1 gives
			// position 2 ('c') and index -1 gives position 0 ('a'). Anything outside 1..len or
			// -len..-1 returns empty.
			if((n >= 1) && (n <= len)) {
				n = len - n; 
			} else if((n < 0) && (len + n >= 0)) {
				n = -1 - n;
			} else {
				return "";
			}
			return tokens[n];
		}
		return "";
	}
}
