/*
 * Wraps the value in an HTML anchor whose name attribute is the first parameter.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class toanchor extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "(url)]' desc='Creates a named anchor.'>" +
      "<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />" +
      "<input name='url' desc='The location of the resort.' required='true' /> " +
      "<output desc='The named anchor.' />"+
      "</rsb:info>";
  }

  public String format(String value, String[] splitted) throws RSBException {
    if (splitted.length < 1) throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
    // Any parameters after the first are ignored; value "Back" with "top" gives <a
    // name="top">Back</a>.
    return "<a name=\"" + splitted[0] + "\">" + value + "</a>";
  }
}
