/*
 * Decodes the attribute value from Base64 through the shared Formatter helper; the base class
 * keeps null from reaching it through the array form.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class base64decode extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to an Base64 decoded string.'>"
        + Core.STRING_NS
        + "<output desc='The result of Base64 decoding.'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws RSBException {
    // Empty input returns the empty text without calling the decoder.
    if (Formatter.isEmpty(value)) return Core.EMPTY_TEXT;
    return Formatter.base64Decode(value);
  }
}
