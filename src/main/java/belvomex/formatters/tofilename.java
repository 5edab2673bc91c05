/*
 * Turns the value into a file name. A value made only of dots becomes the same number of
 * underscores. Other values are cut to 255 characters, and each of nine reserved characters is
 * replaced with '_'.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tofilename extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | tofilename()]' desc='Converts the attribute value to a valid filename, replaces invalid characters with _.'>" +
      "<ns prefix='Path'           name=http://www.belvomex.com/formatters/path />" +
      "<output desc='A valid file name.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] p) throws RSBException {
    String s = value;
    char[] invalid = new char[] {
                       '\"', ':', '/', '*', '<', '>', '?', '\\', '|'
                     };

    if (s == null) return null;
    // "." becomes "_" and ".." becomes "__"; an empty value also lands here and returns "". This
    // branch runs before truncation, so its length is not capped.
    if (s.replaceAll("\\.", "").equals(""))
    {
      String retVal = "";
      for (int i = 0; i < s.length(); i++) retVal += '_';
      return retVal;
    }
    // Truncation comes before replacement, which is one-for-one, so the result has at most 255
    // characters.
    if (s.length() > 255) s = s.substring(0, 255);

    String retVal = "";
    int j;

    for (int i = 0; i < s.length(); i++)
    {
      j = 0;
      for(j = 0; j < invalid.length; j++)
        if (s.charAt(i) == invalid[j]) break;

      // j reaching invalid.length means no reserved character matched; "a:b?c" becomes "a_b_c".
      if (j != invalid.length) retVal += "_";
      else retVal += s.charAt(i);
    }
    // The result keeps the case of the original value.
    return retVal;
  }
}
