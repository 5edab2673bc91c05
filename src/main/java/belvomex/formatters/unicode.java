/*
 * Exposes a one-argument SQL-style function: format() checks the argument count, treats a null or
 * empty argument as 0 and otherwise returns the first character's numeric code as decimal text,
 * while info() documents it under the SqlString prefix.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the integer value, as defined by the Unicode standard, for the first character of the input expression.
 *
 */

public class unicode extends function implements RSBFormatter {

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='UNICODE(ncharacter_expression)' ");
		buffer.append("desc='Returns the integer value, as defined by the Unicode standard, for the first character of the input expression.'>");
		buffer.append("<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />");
		buffer.append("<input name='ncharacter_expression' desc='A Unicode character expression.' req=true/>");
		buffer.append("<output desc='The integer value of the first character as defined by the Unicode standard.' xs:type='int'/>");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

	
	@Override
	public String format(String[] args) throws RSBException {	 
		// Zero arguments and several arguments are both rejected with an RSBException, not only a
		// missing one.
		if (args.length != 1) throw new RSBException(Formatter.formatterName(this), "Formatter accepts 1 valued parameter.");

		// Null and empty input both map to the string 0 instead of failing on charAt.
		if (args[0] == null || args[0].isEmpty()) return "0";
		// charAt gives a UTF-16 code unit, so A yields 65, while a character outside the Basic
		// Multilingual Plane yields only its high surrogate.
		return "" + (int) args[0].charAt(0);
	}
}
