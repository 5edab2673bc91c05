/*
 * Returns the attribute value in lower case; info() documents it under a fixed title and format()
 * delegates to String.toLowerCase.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tolower extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | tolower()]'");
		buffer.append(" desc='Returns the string represented by the attribute value with all characters converted to lowercase.'>");
		buffer.append("<ns prefix=String         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<output desc='A lowercase version of the attribute value.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String value, String[] args) throws RSBException {	 
		// The no-argument toLowerCase follows the JVM default locale; ABC gives abc, and args is
		// not consulted.
		return value.toLowerCase();
	}

}
