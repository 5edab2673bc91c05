/*
 * Takes a substring whose position is measured from the right end of the attribute text,
 * optionally limited to a length.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class rsubstring extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | substring(index[, length])]' " +
				"desc='Returns a substring of the attribute value " +
				"starting at the index from right specified by the parameter.'>" +
				"<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +	
				"<input name='index' desc='The index at which the substring starts from right.' required='true' />" +
				"<input name='length' desc='The length of characters from start index. The entire string to the end is returned if length is not specified.'/>" +
				"<output desc='The substring.'/></rsb:info>";
	}

	@Override
	public String format(String text, String[] args) throws RSBException {
		if(args.length < 1)
			throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
		int idx = Formatter.toInt(args[0], 0);
		// A missing or negative length means no limit, and a negative or too-large index leaves
		// the text unchanged.
		int len = args.length > 1 ? Formatter.toInt(args[1], -1) : -1;
		
		if((idx >= 0) && (text.length() > idx)) {
			// Without a length, drops the last idx characters: 'abcdef' with idx 2 gives 'abcd'.
			if(len < 0)
				text = text.substring(0, text.length() - idx);	
			else {
				// With a length, the span covers len characters ending idx from the right, capped
				// at the start of the text. 'abcdef' with idx 1 and len 2 gives len 3 and
				// substring(3, 5) = 'de'.
				len = Math.min(text.length(), idx + len);
				text = text.substring(text.length() - len, text.length() - idx);
			}	
		} 
		return text;
	}	
}
