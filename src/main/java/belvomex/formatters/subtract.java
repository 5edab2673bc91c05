/*
 * Subtracts the parameter, default 1, from the numeric value and returns the difference formatted
 * by Formatter.formatDouble.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class subtract extends SingleValueNotNullFormatter implements RSBFormatter {
  public String info() {
    return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "([value])]' desc='Returns the difference between the numeric attribute value and the value specified by the parameter.'>" +
      "<ns prefix=Math             name=http://www.belvomex.com/formatters/math />" +
      "<input name='value' desc='The numeric value to subtract the attribute value by.' default='1' />" +
      "<output desc='Result of subtracting the specified parameter value from the attribute value .'/>" +
      "</rsb:info>";
  }

  public String format(String value, String[] splitted) throws RSBException {
    double parameter = 1;
    double n = 0;
    // With a null or empty parameter array, parameter keeps 1, so subtract() decrements the value.
    if (splitted != null && splitted.length > 0) parameter = Formatter.toDouble(splitted[0], parameter);
    n = Formatter.toDouble(value, 0.);
    // Example: value 10 with parameter 3 leaves n = 7 before formatting.
    n -= parameter;
    return Formatter.formatDouble(n);
  }
}
