/*
 * Builds a four-character sound code. The first character is kept, uppercased, and each later
 * consonant in the listed groups adds its digit. Vowels and other characters add nothing, and the
 * code is cut off or zero-padded to four characters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class soundex extends function implements RSBFormatter {

	public String info() {
		return "<rsb:info title='SOUNDEX(character_expression)' " +
				"desc='Returns a four-character code that is based on how the string sounds " +
				"when spoken based on the Soundex indexing system.'>" +
				"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +
				"<input name='character_expression' desc='An alphanumeric expression of character data.' req=true />" +
				"<output desc='The four-character (SOUNDEX) code.'/></rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 1) { throw new RSBException(Formatter.nameOf(this), "Formatter accepts 1 valued parameter."); }
		// Null or empty input returns '0000'.
		if(args[0] == null || args[0].length() == 0) {
			return "0000";
		}
		// The uppercased string is written back into the caller's args array.
		args[0] = args[0].toUpperCase();
		String res = "" + args[0].charAt(0);
		// Stops once four characters are collected. Adjacent letters with the same digit each add
		// one, so 'Robert' gives R, 1, 6, 3 = 'R163'.
		for (int n=1; (n<args[0].length() && res.length()<4); n++) {
			char chr = args[0].charAt(n);
			switch (chr) {
				case 'B':
				case 'F':
				case 'P':
				case 'V':
					res += '1';
					continue;
				case 'C':
				case 'G':
				case 'J':
				case 'K':
				case 'Q':
				case 'S':
				case 'X':
				case 'Z':
					res += '2';
					continue;
				case 'D':
				case 'T':
					res += '3';
					continue;
				case 'L':
					res += '4';
					continue;
				case 'M':
				case 'N':
					res += '5';
					continue;
				case 'R':
					res += '6';
			}
		}
		// Short codes are padded with zeros; for example, 'Lee' gives 'L000'.
		while (res.length()<4) {
			res += '0';
		}
		return res;				
	}
}
