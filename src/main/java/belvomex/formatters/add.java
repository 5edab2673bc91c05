/*
 * Adds a parameter to the numeric attribute value, defaulting the increment to 1.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class add extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "([value])]' desc='Returns the sum of the numeric attribute value and the value specified by the parameter.'>"
        + Core.MATH_NS
        + "<input name='value' desc='The numeric value to add to the specified attribute value. Default is 1.' default='1'/>"
        + "<output desc='Result of adding the specified parameter value to the attribute value.'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws RSBException {
    // An unparseable attribute counts as 0.0.
    double value1 = Formatter.toDouble(value, 0.0), value2 = 1;

    // With no parameters the increment stays 1, so "4" formats as the text of 5; an unparseable
    // parameter also falls back to 1.
    if (params != null && params.length > 0) {
      value2 = Formatter.toDouble(params[0], 1);
    }
	return Formatter.toText((value1 + value2));
  }
}
