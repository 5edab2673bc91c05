/*
 * Implements SQL-style ASIN: parses exactly one parameter as a double and returns its arcsine in
 * radians as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class asin extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ASIN ( float_expression )' desc='Returns the angle, in radians, whose sine is the specified float expression. This is also called arcsine.'>"
        + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
        + "<input name='float_expression' desc='An expression of a float number with a value from -1 to 1. Values outside this range return NULL.' required='true' />"
        + "<output desc='The angle in radians.' xs:type='double'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    if (params.length != 1)
      throw new RSBException("ASIN", "Formatter accepts 1 valued parameter.");
    // Unlike acos, the input is kept at double precision and not range-checked.
    double[] result = new double[1];
    if (!NumberUtil.parseNumber(params[0], result)) {
      NumberUtil.failDouble("ASIN", params[0]);
    }

    // Math.asin returns NaN outside -1 to 1, so 2 yields the text "NaN" instead of null.
    return "" + Math.asin(result[0]);
  }
}
