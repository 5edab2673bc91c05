/*
 * Implements SQL-style ATAN: parses exactly one parameter as a double and returns its arctangent
 * in radians as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class atan extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ATAN ( float_expression )' desc='Returns the angle in radians whose tangent is a specified float expression. This is also called arctangent.'>"
        + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
        + "<input name='float_expression' desc='An expression of a float.' required='true' />"
        + "<output desc='The angle in radians.' xs:type='double'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    // Zero or several parameters are rejected with an ATAN-tagged error.
    if (params.length != 1)
      throw new RSBException("ATAN", "Formatter accepts 1 valued parameter.");
    double[] result = new double[1];
    if (!NumberUtil.parseNumber(params[0], result)) {
      NumberUtil.failDouble("ATAN", params[0]);
    }

    // The result lies between -pi/2 and pi/2; an input of 1 gives "0.7853981633974483".
    return "" + Math.atan(result[0]);
  }
}
