/*
 * Implements SQL-style ATN2: parses two parameters as doubles, reusing one buffer, and returns
 * Math.atan2 of them in radians as text, with the first parameter as y and the second as x.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class atn2 extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ATN2 ( float_expression1 , float_expression2 )' desc='Returns the angle, in radians, between the positive x-axis and the ray from the origin to the point (y, x), where x and y are the values of the two specified float expressions.'>"
        + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
        + "<input name='float_expression1' desc='An expression of a float number.' required='true' />"
        + "<input name='float_expression2' desc='An expression of a float number.' required='true' />"
        + "<output desc='The angle in radians between the 2 numbers.' xs:type='double'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    if (params.length != 2)
      throw new RSBException("ATN2", "Formatter accepts 2 valued parameter.");

    // One buffer serves both parses, so each value is copied out before the next parse overwrites
    // it.
    double[] result = new double[1];
    double result1, result2;
    if (!NumberUtil.parseNumber(params[0], result)) {
      NumberUtil.failDouble("ATN2", params[0]);
    }
    result1 = result[0];

    if (!NumberUtil.parseNumber(params[1], result)) {
      NumberUtil.failDouble("ATN2", params[1]);
    }
    result2 = result[0];

    // Argument order matters: parameters 1 and 0 give pi/2, "1.5707963267948966", while 0 and 1
    // give "0.0".
    return "" + Math.atan2(result1, result2);
  }
}
