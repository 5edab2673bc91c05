/*
 * Cuts the attribute value down to at most the number of characters given by the single required
 * parameter; info() documents the count input and format() performs the cut.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class truncate extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append("truncate(count)]' desc='Truncates the attribute value to the number of");
		buffer.append(" characters specified by the parameter.'><ns prefix=String         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<input name='count' desc='The number of characters in the resulting string.' ");
		buffer.append("required='true' />");
		buffer.append("<output desc='The truncated string.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// The count parameter is required; its absence raises an RSBException with the formatter
		// name.
		if (args.length < 1) throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");

		// 1 is supplied as the fallback when parsing the count text.
		int count = Formatter.parseIntOrDefault(args[0], 1);
		// A negative count disables truncation and returns the value whole.
		if (count < 0) return value;

		// Only longer values are cut: abcdef with count 3 becomes abc, count 0 gives an empty
		// string, and ab with count 3 stays ab.
		if (value.length() > count) {
			value = value.substring(0, count);
		}
		return value;
	}
}
