/*
 * Keeps only ASCII letters from the value and drops digits, spaces, punctuation and non-ASCII
 * characters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class toalpha extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Returns only the alpha characters in a string.'>" +
      "<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
      "<output desc='An alpha character string.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] p) throws RSBException {
    String s = "";
    char[] ca = value.toCharArray();
    for (int i = 0; i < ca.length; i++) {
      char l = ca[i];
      // 97–122 covers 'a'–'z' and 65–90 covers 'A'–'Z', so accented letters such as 'é' are
      // dropped and "a1 B!" becomes "aB".
      if ((l >= 97 && l <= 122) || (l >= 65 && l <= 90)) s += l;
    }
    return s; 
  }
}
