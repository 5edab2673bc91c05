/*
 * Filters the value down to ASCII letters and digits: the same test as toalpha, with 48–57
 * ('0'–'9') added.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class toalphanum extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Returns only the alpha-numeric characters in a string.'>" +
    "<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
    "<output desc='An alpha-numeric string.'/>" +
    "</rsb:info>";
  }

  //format operation keeps the character if it is in a-z, A-Z, or 0-9, otherwise drops it
  public String format(String value, String[] p) throws RSBException {
    String s = "";
    char[] ca = value.toCharArray();
    for (int i = 0; i < ca.length; i++) {
      char l = ca[i];
      // Non-ASCII letters and digits are removed as well, so "a-1 é" becomes "a1".
      if ( ( l >= 97 && l <= 122 ) || (l >= 65 && l <= 90) || (l >= 48 && l <= 57) )  s += l;
    }
    return s;
  }
}
