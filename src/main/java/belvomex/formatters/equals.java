/*
 * Compares the attribute value with the first argument by exact string equality. Returns the
 * second or third argument, or true/false by default.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class equals extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
    		// The title inserts whatever name Formatter.formatterName reports for this instance
    		// rather than a fixed word.
    		return 
			"<rsb:info title='[rss:attr | " + Formatter.formatterName(this) + "(value[, ifequals][, ifnotequals])]' "
			+ "desc='Compares the attribute value with the first parameter value and returns true (or ifequals) "
			+ "if it they are equal and false (or ifnotequals) if they are not.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='value' desc='The string to compare with the attribute value.' required='true' />"
			+ "<input name='ifequals' desc='The value returned if attribute value equals the value represented by the first parameter.' default= 'true' />"
			+ "<input name='ifnotequals' desc='The value returned if attribute value does not equal the value represented by the first parameter.' default= 'false' />"
			+ "<output desc='The string true/false or equals/notequals as described.'/>"
			+ "</rsb:info>";
	}
	@Override
	public String format(String value, String args[]) throws RSBException {
		String ifequals = "true";
		String ifnotequals = "false";
		if (args.length < 1) {
			throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter at least.");
		}
		// With args "x" and "same", a value of x gives same and any other value gives false.
		if (args.length > 1) {
			ifequals = args[1];
		}
		if (args.length > 2) {
			ifnotequals = args[2];
		}
		
		// String.equals is case-sensitive, so "X" does not equal "x".
		return (value.equals(args[0])) ? ifequals : ifnotequals;
	}
}
