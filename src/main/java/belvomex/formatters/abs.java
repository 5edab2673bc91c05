/*
 * Formats the absolute value of the numeric attribute value.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class abs extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Returns the absolute value of the numeric attribute value.'>"
        + Core.MATH_NS
        + "<output desc='The absolute value of the specified attribute value.'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws RSBException {
	// Text that does not parse falls back to 0.0, so a non-numeric value yields the text of zero
	// rather than an error.
	return Formatter.toText(Math.abs(Formatter.toDouble(value,0.0)));
  }

}
