/*
 * Builds an H:M:S time string with an optional fractional part from exactly five integer
 * arguments. format parses each argument with its own error message. It then range-checks hour,
 * minute, second and precision, and pads or truncates the digits of fractions to precision
 * characters.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class timefromparts extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='TIMEFROMPARTS(hour, minute, seconds, fractions, precision)' desc='Returns a time value for the specified hour, minute, and second.'>" +
    "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />" +
    "<input name='hour' desc='Integer expression specifying the hour.' req='true'/>" +
    "<input name='minute' desc='Integer expression specifying the minute.' req='true'/>" +
    "<input name='seconds' desc='Integer expression specifying the seconds.' req='true'/>" +
    "<input name='fractions' desc='Integer expression specifying the fractions.' req='true'/>" +
    "<input name='precision ' desc='Integer expression specifying the precision.' req='true'/>" +
    "<output desc='A time value for the specified time and with the specified precision.' xs:type='datetime'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    if (vs.length != 5) throw new RSBException(Formatter.nameOf(this), "Formatter accepts 5 valued parameter.");
    // i serves only as the padding loop counter.
    int i;
    int hour, minute, second, fractions, precision;
    try {
      hour = Integer.parseInt(vs[0]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "Hour is not a valid value.");
    }

    try {
      minute = Integer.parseInt(vs[1]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "Minute is not a valid value.");
    }

    try {
      second= Integer.parseInt(vs[2]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "Seconds is not a valid value.");
    }

    try {
      fractions = Integer.parseInt(vs[3]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "Fractions is not a valid value.");
    }

    try {
      precision = Integer.parseInt(vs[4]);
    }
    catch (Exception e) {
      throw new RSBException(Formatter.nameOf(this), "Precision is not a valid value.");
    }

    if (hour < 0 || hour > 23) throw new RSBException(Formatter.nameOf(this), "Value of hour does not fall into the valid range.");
    if (minute < 0 || minute > 59) throw new RSBException(Formatter.nameOf(this), "Value of minute does not fall into the valid range.");
    if (second < 0 || second > 59) throw new RSBException(Formatter.nameOf(this), "Value of second does not fall into the valid range.");
    if (precision < 0 || precision > 7) throw new RSBException(Formatter.nameOf(this), "Value of precision does not fall into the valid range.");

    // The parts are not zero-padded, so 9, 5 and 3 give "9:5:3".
    String retVal = hour + ":" + minute + ":" + second;
    String frac = fractions + "";
    // Padding appends zeros on the right: (10,30,0,5,3) gives "10:30:0.500".
    if (precision > frac.length()) {
      for(i = precision - frac.length(); i > 0; i--) frac += "0";
    }
    else if (precision <= 0) {
      frac = "";
    }
    else {
      // Keeps the leading digits: fractions 12345 with precision 2 gives "12".
      frac = frac.substring(0, precision);
    }
    if (frac.length() > 0) retVal += "." + frac;
    return retVal;
  }
}
