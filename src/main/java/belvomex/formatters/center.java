package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the attribute value centered in a string of width specified by 
 * the first parameter. Padding is done using the fillchar specified 
 * by the second parameter (default is a space).
 * 
 *
 */
public class center  extends SingleValueNotNullFormatter implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='[rss:attr | center(width[, character])]' desc='Returns the attribute value centered in a string of width specified by the first parameter. Padding is done using the fillchar specified by the second parameter (default is a space).'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='width'     desc='The total width of the output string.' required='true'/>"
		+ "<input name='character' desc='The character used for padding, if not specified this defaults to a space.' default=' ' />"
		+ "<output desc='The centered string.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		if (arg.length < 1)
			throw new RSBException(Formatter.className(this), "Formatter accepts single valued parameter.");

		char c = ' ';
		if (arg.length > 1)
			c = arg[1].charAt(0);

		long width = Formatter.parseInt(arg[0], 0);
		if (input.length() < width) {
			String lps = "";
			long diff = width - input.length();
			// Integer division leaves the left and right padding each at half the difference,
			// rounded down.
			for (int i=0; i<diff/2; i++)
				lps += c;

			// an odd difference puts the extra character on the left
			String rps = "";
			// True only when diff is odd; the extra fill character then goes before the input.
			// Example: width 6, input "ab" gives diff 4 and two fill characters on each side.
			if (diff - diff/2 != diff/2)
				rps += c;

			return lps + rps + input + lps;
		}

		return input;


	}


}
