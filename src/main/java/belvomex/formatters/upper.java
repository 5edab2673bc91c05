/*
 * SQL-style UPPER function: format() takes exactly one argument and returns it in upper case,
 * while info() documents it under the SqlString prefix.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class upper extends function implements RSBFormatter {
	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='UPPER ( character_expression )' ");
		buffer.append("desc='Returns a character expression with lowercase character data converted to uppercase.'>");
		buffer.append("<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<input name='character_expression' desc='A character expression.' required='true' />");
		buffer.append("<output desc='The string in all uppercase.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}
	
	@Override
	public String format(String[] args) throws RSBException {	 
		// The error is tagged with the fixed name upper rather than one computed from the class.
		if (args.length != 1) throw new RSBException("upper", "Formatter accepts 1 valued parameter.");
		// A null argument passes through as a null result; otherwise toUpperCase applies the JVM
		// default locale.
		if (args[0] == null) return null;
		return args[0].toUpperCase();
	}
}
