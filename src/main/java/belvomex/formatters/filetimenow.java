/*
 * Returns the current time from Parser.now formatted with the pattern name file. It ignores both
 * the attribute value and any arguments.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

// Returns the current date and time as a system filetime
public class filetimenow extends SingleValueFormatter 
    implements RSBFormatter {
	public String info() {
		// The title shows the lowercased formatter name with empty parentheses, since format reads
		// no arguments.
		return "<rsb:info title='[rss:attr | " + Formatter.formatterName(this).toLowerCase() +
    				"()]' "
            + "desc='Returns the current system filetime date and time.'>"
            + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
        	+ "<output desc='Current date and time expressed as a system Filetime long.'/>"
            + "</rsb:info>";
	}
	@Override
	public String format(String value, String args[]) throws RSBException {
        return Parser.now().format(
            /* FILETIME format */
            "file");
	}
}
