/*
 * Returns part of the value starting at a 0-based index, optionally limited to a length. An index
 * outside the string returns the value unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class substring extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | substring(index[, length])]' desc='Returns a substring of the attribute value starting at the index specified by the parameter.'>" +
      "<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
      "<input name='index' desc='The index at which the substring starts.' required='true' />" +
      "<input name='length' desc='The length of characters from start index. The entire string to the end is returned if length is not specified.'/>" +
      "<output desc='The substring.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] splitted) throws RSBException {
    if (splitted.length < 1) throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
    int index = Formatter.toInt(splitted[0], 0);
    // -1 means "to the end of the string" when no length is given.
    int len = -1;
    if (splitted.length > 1) len = Formatter.toInt(splitted[1], -1);
    String retVal = value;

    // A negative index or one at or past the end returns the whole value, not an empty string;
    // "hello" with index 5 stays "hello".
    if (index >= 0 && value.length() > index)
    {
      if (len < 0)
        retVal = retVal.substring(index);
      else
        retVal = retVal.substring(index, Math.min(retVal.length(), index + len));
    }

    return retVal;
  }
}
