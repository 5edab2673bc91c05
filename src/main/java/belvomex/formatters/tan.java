/*
 * Parses the first argument as a number and returns the tangent, which Math.tan computes with the
 * input taken as radians, as a string.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class tan extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='TAN ( float_expression )' desc='Returns the tangent of the input expression.'>" +
    "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />" +
    "<input name='float_expression' desc='An expression of type float.' required='true' />" +
    "<output desc='The tangent of the input expression.' xs:type='double'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    // Only vs[0] is used; any further arguments are ignored.
    if (vs.length < 1) throw new RSBException("TAN", "Formatter accepts 1 valued parameter.");
    double[] vd = new double[1];
    // parseNumber fills vd[0] on success. Failures are reported through failDouble.
    if (!BriroLor.NumberUtil.parseNumber(vs[0], vd))
      BriroLor.NumberUtil.failDouble("TAN", vs[0]);

    // The string form of the double is returned, so tan(0) gives "0.0".
    return Math.tan(vd[0]) + "";
  }
}
