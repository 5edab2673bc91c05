/*
 * Finds the first attribute value equal to the first parameter and returns its 1-based position,
 * or -1, taking the whole value array rather than a single value.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class arrayfind implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | rfind(substring[, startindex]) ]' desc='Returns the index at which the string is found in the attribute array. The index is 1 based.'>"
        + Core.STRING_NS_COPY
        + "<input name='searchstring' desc='The string to search for in the original value.' required='true' />"
        + "<output desc='The index at which the string is found.  If the string is not found, -1 is returned.'/>"
        + "</rsb:info>";
  }

  public String format(String[] values, String[] params) throws RSBException {
    if (params.length < 1)
      throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
    // Linear, case-sensitive scan that skips null entries; for values a, b, b and search b the
    // result is 2.
    for (int i = 0; i < values.length; i++) {
      if (values[i] != null && values[i].equals(params[0]))
        return Formatter.toText(i + 1);
    }
    return Formatter.toText(-1);
  }
}
