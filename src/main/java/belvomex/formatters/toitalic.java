/*
 * Turns an attribute value into HTML italic text: info() builds the descriptor that documents the
 * formatter under the HTML prefix, and format() wraps the value in an i element.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class toitalic extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));
		buffer.append("()]' desc='Renderes the text represented by the attribute value in a italic typeface.'>");
		buffer.append("<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />");
		buffer.append("<output desc='The text rendered in italic typeface.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// The value goes between the opening and closing i tags unchanged and args is never read,
		// so note comes back as note wrapped in those tags.
		return "<i>" + value + "</i>";
	}
}
