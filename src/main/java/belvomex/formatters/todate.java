/*
 * Parses the value as a date, with an optional input format, and renders it with an optional
 * output format, both taken from the parameters. Parsing uses Formatter.parseDate with
 * Parser.getDefault(), and formatting uses the resulting object's format method. Any exception
 * along the way is rethrown as RSBException with Formatter's error message.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class todate extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | todate([outputformat][,inputformat])]' desc='Returns the date specified by attribute value formatted as specified by the parameter if one was provided.'>" +
      "<ns prefix='Date'           name=http://www.belvomex.com/formatters/date />" +
      "<input name='outputformat' desc='The output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(windows file time), \'MM/dd/yy\', etc.' default=' ' />" +
      "<input name='inputformat' desc='The input format specifier. Default is auto detected.'>"+
      "<output desc='The current system date fromatted as specified.'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] splitted) throws RSBException {
    try {
      String outputformat = null;
      String inputformat = null;
      // With null parameters both formats stay null and are passed on unchanged.
      if (splitted != null) {
        if (splitted.length > 0) outputformat = splitted[0];
        if (splitted.length > 1) inputformat = splitted[1];
        // an empty output format falls back to the input format
        if ( Formatter.isEmpty(outputformat) ) outputformat = inputformat;
      }
      return Formatter.parseDate(value, Parser.getDefault(), inputformat).format(outputformat);
    }
    catch (Exception e) {
      // Catching Exception converts runtime failures from parsing or formatting into RSBException
      // as well.
      throw new RSBException(Formatter.nameOf(this), Formatter.errorMessage(e));
    }
  }
}
