/*
 * Implements SQL-style ACOS: one parameter is parsed at float precision and its arccosine in
 * radians returned as text, or null outside -1 to 1.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class acos extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ACOS ( float_expression )' desc='Returns the angle, in radians, whose cosine is the specified float expression; also called arccosine.'>"
        + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
        + "<input name='float_expression' desc='A float number with a value from -1 to 1. Values outside this range return NULL.' req=true />"
        + "<output desc='The angle in radians.' xs:type='double'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    if (params.length != 1)
      throw new RSBException("ACOS", "Formatter accepts 1 valued parameter.");
    // A float buffer, so the input is rounded to float before being widened for Math.acos.
    float[] result = new float[1];
    if (!NumberUtil.parseNumber(params[0], result)) {
      NumberUtil.failFloat("ACOS", params[0]);
    }
    // Null rather than text signals out of range: 1.5 gives null, while 1 gives "0.0".
    if (-1 > result[0] || result[0] > 1) return null;

    return "" + Math.acos(result[0]);
  }
}
