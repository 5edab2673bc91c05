/*
 * Removes leading whitespace from the attribute value while leaving its end intact; format() hands
 * the work to Formatter.trimStart and info() documents it.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class trimstart extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));		
		buffer.append("()]' desc='Trims leading whitespace from an attribute.'>");
		buffer.append("<ns prefix=String         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<output desc='The trimmed string.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// Which characters count as whitespace is decided by Formatter.trimStart; args is not
		// read.
		return Formatter.trimStart(value);
	}

}
