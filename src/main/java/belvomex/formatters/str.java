/*
 * Converts a numeric string into fixed-width text in the manner of SQL STR. format parses the
 * value, then reads an optional total width (default 10) and an optional decimal count (capped at
 * 16). It rounds the value half-up to the decimals that fit. It then builds sign, integer digits,
 * a point and fractional digits within the width, or fills the width with asterisks when the
 * integer part cannot fit. The private helpers supply truncation to long, long-to-text conversion
 * and BigDecimal rounding.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class str extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='STR ( float_expression [ , length [ , decimal ] ] )' desc='Returns character data converted from numeric data. Example: STR(123.45, 6, 1) returns 123.5.'>" +
    "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +
    "<input name='float_expression' desc='Is an expression of approximate numeric (float) data type with a decimal point.' req='true' />" +
    "<input name='length' desc='Optional total length to return. This includes decimal point, sign, digits, and spaces. The default is 10.'/>" +
    "<input name='decimal' desc='Optional number of places to the right of the decimal point. decimal must be less than or equal to 16.'/>" +
    "<output desc='The string.'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    int i = 0;
    double intLen = 0.;
    if (vs.length < 1) throw new RSBException("STR", "Formatter accepts at least 1 valued parameter.");
    if (vs.length > 3) throw new RSBException("STR", "Formatter accepts at most 3 valued parameter.");

    try {
      intLen = Double.parseDouble(vs[0]);
    }
    catch (Exception e) {
      throw new RSBException("STR", "You must provide a number to convert.");
    }

    i = 10;
    if (vs.length > 1) {
      // The -1 sentinel makes an unparsable length fall into the negative-length error below.
      i = -1;
      try {
        i = Integer.parseInt(vs[1]);
      }
      catch (Exception ex) {
      }
      if (i < 0) throw new RSBException("STR", "You must provide a positive number for length.");
    }
    // A width of zero yields null, not an empty string.
    if (i == 0) return null;

    int j = -1;
    if (vs.length > 2) {
      try {
        j = Integer.parseInt(vs[2]);
      }
      catch (Exception e) {
      }
      if (j < 0) throw new RSBException("STR", "You must provide a positive number for decimal.");
      if (j > 16) j = 16;
    }

    String sign = "";
    if (intLen < 0.) {
      sign = "-";
      intLen = Math.abs(intLen);
      // The minus sign uses one position of the width; for -12.5 with length 4, three positions
      // remain for digits.
      i--;
    }

    // Rounds to the decimals that will be shown, so a carry reaches the integer part.
    if (j > 0) intLen = roundToScale(Math.max(0, Math.min(j, i - 1 - longToString(truncateToLong(Math.floor(intLen))).length())), intLen);
    long integer = truncateToLong(Math.floor(intLen));
    String digits = "";
    // the integer part does not fit into the length: fill it with asterisks
    if (longToString(integer).length() > i) {
      while (i-- > 0) digits += "*";
      return digits;
    }

    digits += longToString(integer);
    // i now holds the positions left after the integer digits.
    i -= digits.length();

    if (j <= 0) return sign + digits;
    // With at most one position left there is no room for a point and a digit, so the integer
    // alone is returned.
    if (i <= 1) return sign + digits;

    // Reserves one position for the decimal point.
    i--;

    digits += ".";
    double decimal = intLen % 1.;
    decimal = roundToScale(j, decimal);
    // Adding 1 before scaling keeps leading zeros: 0.05 with 2 places gives round(1.05*100)=105,
    // and dropping the first character leaves "05". Trace of STR(123.45,6,1): rounding gives
    // 123.5, 3 positions remain, then 2 after the point, and round(1.5*10)=15 yields "123.5".
    digits += longToString (Math.round(((decimal + 1.) * Math.pow (10., (Math.min(i, j)))))).substring(1);

    return sign + digits;
  }

  private static long truncateToLong(double value) { return new Double(value).longValue(); }
  private static String longToString(long value) { return value + ""; }

  /**
   * BigDecimal(double) takes the exact binary value of num, so HALF_UP rounds that exact value.
   */
  private static double roundToScale(int scale, double num) {
    java.math.BigDecimal bd = new java.math.BigDecimal(num);
    bd = bd.setScale(scale, java.math.RoundingMode.HALF_UP);
    return bd.doubleValue();
  }  
}
