package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * A formatter which replaces tab characters in the attribute value with spaces.
 **/
public class expandtabs extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Replaces each tab with a fixed run of spaces instead of aligning to tab stops.
	 */
	public String info()
	{
		return "<rsb:info title='[rss:attr | extendtabs([width])]' "
				+ "desc='Replaces all tab characters found in the attribute value, using spaces. If the tabsize specified by the parameter is not given, a default tab size of 8 characters is used.'>"
				+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
				+ "<input name='width' desc='The tab width, defaults to 8 if not specified.' default='8' />"
				+ "<output desc='The original string value, but with tabs replaced by space characters.'/>"
				+ "</rsb:info>";
	}
	
	/**
	 * Replaces each tab character in a given string with the given number of spaces.
	 *
	 * @param value     The original value read from the attribute
	 * @param args      Extra values supplied within the parentheses which demand the formatting, seperated by commas
	 *
	 * @return The value with replacements done, as required by the formatter's description.
	 **/
    @Override
    public String format (String value, String args[]) throws RSBException {
        int width = 8;
        String toSpace = "";
        if (args != null && args.length > 0) {
					// An argument that cannot be read as a number falls back to a width of 8; a
					// width of 0 or less removes the tabs.
					width = Formatter.toInt(args[0], 8);
				}
        for (int i = 0; i < width; i++) {
            toSpace += " ";
        }
        // The pattern is a regular expression, but "\t" matches only a literal tab.
        return value.replaceAll("\t", toSpace);
	}
}
