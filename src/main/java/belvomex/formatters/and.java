/*
 * Returns the logical AND of the attribute value and the first parameter as "true" or "false",
 * treating anything that cannot be read as a boolean as false.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class and extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | add(value)]' desc='Returns the AND of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>"
        + Core.MATH_NS
        + "<input name='value' desc='The boolean value to compare by.' required='true' />"
        + "<output desc='The binary AND of the two inputs.'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws RSBException {
    if (params.length < 1)
      throw new RSBException(Formatter.nameOf(this), "You must provide at least one parameter.");

    boolean value1, value2;
    try {
      // A false or unparseable attribute value decides the result at once, so the parameter is
      // never read.
      value1 = Formatter.toBoolean(value, false);
      if (!value1) return Core.FALSE_TEXT;
    } catch (Exception e) {
      return Core.FALSE_TEXT;
    }
    try {
      // A parse failure here is swallowed and falls through to false.
      value2 = Formatter.toBoolean(params[0], false);
      if (value2) return Core.TRUE_TEXT;
    } catch (Exception e) {
    }
    return Core.FALSE_TEXT;
  }
}
