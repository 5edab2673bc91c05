/*
 * Implements SQL-style STUFF. format requires exactly four arguments and turns the 1-based start
 * into an index. It deletes len characters there and inserts the replacement text. It returns null
 * for a null source, a start outside the string or a negative length, and throws when start or
 * length is not an integer.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class stuff extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='STUFF(character_expression , start , length , replaceWith_expression)' desc='The STUFF function inserts a string into another string. It deletes a specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'>" +
    "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +
    "<input name='character_expression' desc='The string expression.' req='true' />" +
    "<input name='start' desc='An integer value that specifies the location to start deletion and insertion. If start or length is negative, a null string is returned. If start is longer than the first character_expression, a null string is returned.' req='true' />" +
    "<input name='length' desc='An integer that specifies the number of characters to delete. If length is longer than the first character_expression, deletion occurs up to the last character in the last character_expression.' req='true' />" +
    "<input name='replaceWith_expression' desc='Is an expression of character data. This expression will replace length characters of character_expression beginning at start.' req='true' />" +
    "<output desc='The new string.'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    if (vs == null || vs.length != 4) throw new RSBException(Formatter.nameOf(this), "Formatter accepts 4 valued parameter.");
    // A null source string returns null before any number parsing happens.
    if (vs[0] == null) return null;
    String expr = vs[0];
    String rep = vs[3];

    int start;
    try {
      // Converts the 1-based position to a 0-based index, so "1" becomes 0.
      start = Integer.parseInt(vs[1]) - 1;
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "You must specify an integer for start.");
    }

    int len;
    try {
      len = Integer.parseInt(vs[2]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "You must specify an integer for length.");
    }
    // A start one past the end also returns null, so text cannot be appended: "abc" with start 4
    // gives index 3, which is not less than length 3.
    if (start < 0 || start >= expr.length() || len < 0) return null;

    // Clamping the tail index lets a long length simply drop the rest. Example:
    // ("abcdef",2,3,"XY") gives "a" + "XY" + "ef" = "aXYef".
    return expr.substring(0, start)
           + rep
           + expr.substring(Math.min(expr.length(), start + len));
  }
}
