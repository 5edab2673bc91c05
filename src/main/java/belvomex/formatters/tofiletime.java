/*
 * Parses the value as a date, with an optional input format from the first parameter, and renders
 * it with the "file" output format. Failures are rethrown as RSBException with Formatter's error
 * message.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tofiletime extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | tofiletime([inputformat])]' desc='Converts a valid DateTime to a valid FileTime value.'>" +
      "<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />" +
      "<input name='inputformat' desc='The input format specifier. Default is auto detected.'>" +
      "<output desc='The DateTime string converted to a valid FileTime string.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] splitted) throws RSBException {
    try {
      String inputformat = null;
      if (splitted != null) {
        // Only the first parameter is read; any others are ignored.
        if (splitted.length > 0) inputformat = splitted[0];
      }
      // The same parse path as todate, with the output format fixed to "file".
      return Formatter.parseDate(value, Parser.getDefault(), inputformat).format("file");
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), Formatter.errorMessage(e));
    }
  }
}
