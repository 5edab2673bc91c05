/*
 * Implements the one-argument EXP function, returning e raised to the argument, or #VALUE when the
 * argument cannot be converted to a number.
 */
package BriroLor;

class ExpFunction extends ScalarFunction {
  @Override
  public Object evaluate(Object[] arguments, EvalContext2 context) {
    double[] num = new double[1];
    if (!ValueConverter.toDouble(arguments[0], num, context.isRecalcOnOpen())) {
      return ErrorValue.VALUE;
    }

    return ValueConverter.fromDouble(Math.exp(num[0]));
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
    return "EXP";
  }
}
