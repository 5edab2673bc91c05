/*
 * Wraps the attribute value in an HTML span whose style attribute is the first parameter, escaping
 * only that parameter through the local helper.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class addstyle extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "(style)]' desc='Adds style to a string represented  by the attribute value.'>"
        + Core.HTML_NS
        + "<input  name='style' desc='The style that we want to apply to the string represented by the attribute value.' required='true' />"
        + "<output desc='The string after the style was added.' />"
        + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] params) throws RSBException {
    if (params.length < 1)
      throw new RSBException(Formatter.nameOf(this), "Formatter accepts single valued parameter.");
    // The attribute value goes between the tags unchanged; parameters after the first are ignored.
    return "<span style=\"" + escapeAttribute(params[0]) + "\">" + value + "</span>";
  }

  /**
   * Escapes the four characters &, <, > and the double quote so the text stays inside the
   * double-quoted attribute; for example color:"red" becomes color:&quot;red&quot;.
   */
  private static String escapeAttribute(String text) {
    // A null style becomes the text "null" rather than failing.
    String s = String.valueOf(text);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
