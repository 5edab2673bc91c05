package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * <P>Formatter which url decodes its input </P>
 */
public class urldecode extends SingleValueNotNullFormatter implements RSBFormatter {

	/**
	 * Returns the information about the formatter
	 *
	 * @return the script for the formatter
	 */
	@Override
	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append("urldecode()]' desc='Converts the attribute value to an URL decoded string.'>");
		buffer.append("<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />");
		buffer.append("<output desc='The result of URL decoding.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString(); 
	}
	
	/**
	 * Formats a string value into url decoded value
	 * 
	 * @param value input value
	 * @return formatted value
	 */
	@Override
	public String format(String value, String[] ignored) throws RSBException {
		// Decoding is delegated entirely to Formatter.urlDecode. The argument array is not read,
		// so any parameters have no effect.
		return Formatter.urlDecode(value);
	}

}
