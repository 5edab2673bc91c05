package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the first argument in place of an empty attribute value, otherwise the value unchanged.
 */
public class empty extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
    		return 
			"<rsb:info title='[rss:attr | empty(value)]' "
			+ "desc='If attribute value is empty, value will be returned,"
			+ " otherwise the original attribute value will be returned.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='value'      desc='The value that will be used if the attribute is empty.' required='true' />"
			+ "<output desc='The result of the empty comparison.'/>"
			+ "</rsb:info>";
	}
	/**
	 * Returns the first parameter if the attribute value is empty, otherwise the attribute value.
	 *
	 * @param value     The original value read from the attribute
	 * @param args      Extra values supplied within the parentheses which demand the formatting, seperated by commas
	 *
	 * @return The value, formatted as required by its description.
	 **/
    @Override
    public String format (String value, String args[]) throws RSBException {
		// At least one argument is required; any arguments after the first are ignored.
		if (args.length < 1) {
			throw new RSBException(Formatter.formatterName(this), "A paramter must be provided to this formatter.");
		}
		// Only a zero-length value counts as empty; a value of spaces is returned as it is.
		if (value.length() <= 0) {
			return args[0];
		}	 
		
        return value;
	}
}
