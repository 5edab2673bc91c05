/*
 * Implements SQL-style ASCII: returns the numeric code of the first character of the first
 * parameter as text.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class ascii extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ASCII(character_expression)' desc='Returns the ASCII code value of the leftmost character of a character expression.'>"
        + "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />"
        + "<input name='character_expression' desc='A character expression.' req='true' />"
        + "<output desc='The ASCII code value of the leftmost character of a character expression.' xs:type='int'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    // A missing, null or empty parameter yields "0".
    if (params.length > 0 && params[0] != null && params[0].length() > 0) {
      // charAt returns a UTF-16 code unit, so non-ASCII text gives codes above 127, such as 233
      // for é.
      char c = params[0].charAt(0);
      // For example "Abc" gives "65".
      return (int) c + "";
    } else return "0";
  }
}
