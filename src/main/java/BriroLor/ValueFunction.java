/*
 * Implements the VALUE function.
 */
package BriroLor;

import java.util.Date;

class ValueFunction extends ScalarFunction {
  @Override
  public Object evaluate(Object[] arguments, EvalContext2 context) {
    double[] dblValue = new double[1];
    // Tries a plain number conversion first, then a date conversion turned into a double. If both
    // fail it returns #VALUE.
    if (ValueConverter.toDouble(arguments[0], dblValue, context.isRecalcOnOpen())) {
      return new Double(dblValue[0]);
    }
    Date[] dateValue = new Date[1];
    if ((ValueConverter.toDate(arguments[0], dateValue, context.isRecalcOnOpen(),
      true)) &&
      (ValueConverter.dateToDouble(dateValue[0], dblValue, context.isRecalcOnOpen()))) {
      return new Double(dblValue[0]);
    }
    return ErrorValue.VALUE;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public int getMaxArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "VALUE";
  }
}
