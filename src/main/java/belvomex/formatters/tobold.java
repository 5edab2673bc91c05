/*
 * Wraps the value in <b> tags and ignores any arguments, so "hi" becomes "<b>hi</b>".
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tobold extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Renderes the text represented by the attribute value in a bold typeface.'>" +
      "<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />" +
      "<output desc='The text rendered in bold typeface.' />" +
      "</rsb:info>";
  }
  public String format(String value, String[] args) throws RSBException {
    return "<b>" + value + "</b>";
  }
}
