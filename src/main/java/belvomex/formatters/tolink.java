/*
 * Renders the attribute value as an HTML hyperlink whose target is the first parameter; info()
 * documents the required url input and format() builds the anchor element around the value.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tolink extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append(Formatter.formatterName(this));		
		buffer.append("(url)]' desc='Creates a link to the resource specified by the parameter.'>");
		buffer.append("<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />");
		buffer.append("<input name='url' desc='The location of the resource.' required='true' /> ");
		buffer.append("<output desc='The text represented by the attribute value displayed as hyperlink.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// A missing url is reported as an RSBException tagged with the formatter name instead of
		// failing on the args[0] read below.
		if (args.length < 1) throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
		// Parameters past the first are ignored; with value Home and url /index the result is an
		// anchor with href /index whose text is Home.
		return "<a href=\"" + args[0] + "\">" + value + "</a>";
	}
}
