/*
 * Implements SQL-style SUBSTRING with a 1-based start and a required length. format requires
 * exactly three arguments. It clamps the start to the first character, returns an empty string
 * when the start lies past the end, and otherwise cuts at most len characters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class substring2 extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='SUBSTRING(expression,start,length)' desc='Returns part of a string starting at the specified index with a specified length.'>" +
    "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +
    "<input name='expression' desc='A character string.' req='true' />" +
    "<input name='start' desc='A positive integer that specifies from where to return the characters.' req='true'/>" +
    "<input name='length' desc='A positive integer that specifies how many characters of the expression will be returned.' req='true'/>" +
    "<output desc='Part of the string.'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    if (vs == null || vs.length != 3) throw new RSBException(Formatter.nameOf(this), "Formatter accepts 3 valued parameter.");
    if (vs[0] == null) return null;
    String expression = vs[0];
    // An unparsable start stays -1 and, like any start of 0 or less, is treated as the first
    // character.
    int start = -1; try { start = Integer.parseInt(vs[1]) - 1; } catch (Exception e) { }
    if (start < 0) start = 0;
    // This return happens before the length is read, so a bad length raises no error when the
    // start is past the end.
    if (start >= expression.length()) return "";
    int len = -1; try { len = Integer.parseInt(vs[2]); } catch (Exception e) { }
    // An unparsable length stays -1 and ends up in this error.
    if (len < 0) throw new RSBException(Formatter.nameOf(this), "You must specify a positive number for length.");
    // Example: ("abcdef","2","3") gives index 1 and returns "bcd".
    return expression.substring(start, Math.min(expression.length(), start + len));
  }
}
