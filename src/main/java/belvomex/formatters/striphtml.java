/*
 * Strips markup by repeatedly cutting the text from the first '<' through the first '>' for as
 * long as a '>' follows a '<'.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class striphtml extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Returns the string with any HTML markup removed.'>" +
      "<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
      "<output desc='Returns the original string with any HTML markup removed.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] p) throws RSBException {
    String s;

    s = value;
    if (value.length() > 0) {
      int pos1, pos2;
      pos1 = s.indexOf('<');
      pos2 = s.indexOf('>');
      // The loop stops when no '<' remains or the first '>' comes before the first '<'. For
      // example, "a>b<c" comes back unchanged because pos2 is 1 and pos1 is 3.
      while (pos1 >= 0 && pos2 > 0 && pos2 > pos1) {
        s = s.substring(0, pos1) + s.substring(pos2 + 1);
        pos1 = s.indexOf('<');
        pos2 = s.indexOf('>');
      }
    }
    return s;
  }
}
