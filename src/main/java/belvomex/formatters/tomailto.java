/*
 * Builds an HTML mailto link around the attribute value, with the recipient from the first
 * parameter and an optional subject from the second; info() documents both inputs and format()
 * picks one of two anchor shapes by parameter count.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tomailto extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));
		buffer.append("(email[, subject])]' desc='Creates a mailto link to the email address specified by the parameter.'>");
		buffer.append("<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />");
		buffer.append("<input name='email' desc='The email address of the recipient.' required='true' />");		
		buffer.append("<input name='subject' desc='An optional default subject to use for the the email.' />");
		buffer.append("<output desc='The text represented by the attribute value displayed as hyperlink.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// The email parameter is required; without it an RSBException carrying the formatter name
		// is thrown.
		if (args.length < 1) throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
		// With two or more parameters the subject is appended as a query, so email x and subject
		// Hi give href mailto:x?subject=Hi; anything after the second parameter is ignored.
		if (args.length > 1) return "<a href=\"mailto:" + args[0] + "?subject=" + args[1] + "\">" + value + "</a>";
		return "<a href=\"mailto:" + args[0] + "\">" + value + "</a>";
	}
	
}
