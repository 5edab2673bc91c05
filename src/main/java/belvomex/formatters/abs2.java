/*
 * Implements SQL-style ABS over exactly one parameter, parsing it into a one-element buffer and
 * returning the absolute value as text.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class abs2 extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='ABS ( numeric_expression )' desc='Returns the absolute (positive) value of the specified numeric expression.'>"
        + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
        + "<input name='numeric_expression' desc='An expression of the exact numeric or approximate numeric data type category, except for the bit data type.' required='true' />"
        + "<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String[] params) throws RSBException {
    // Any other count, zero or two or more, is an error.
    if (params.length != 1)
      throw new RSBException("ABS", "Formatter accepts 1 valued parameter.");
    double[] result = new double[1];
    // The parser writes into result[0]; on failure failDouble is expected to throw, otherwise
    // 0.0 would be used.
    if (!NumberUtil.parseNumber(params[0], result)) {
      NumberUtil.failDouble("ABS", params[0]);
    }

    // Concatenation uses Java's double-to-text form, so a parameter of -3 yields "3.0", not "3".
    return "" + Math.abs(result[0]);
  }
}
