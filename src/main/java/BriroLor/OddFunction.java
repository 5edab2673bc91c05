/*
 * Implements ODD: the argument is converted to a number, a failed conversion yields the VALUE
 * error, and the result is rounded away from zero to an odd integer.
 */
package BriroLor;

class OddFunction extends ScalarFunction {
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
    return "ODD";
  }

  @Override
  public Object evaluate(Object[] args,
      EvalContext2 flags) {
    double[] dd = new double[1];
    if (!ValueConverter.toDouble(args[0], dd, flags.isRecalcOnOpen()))
      return ErrorValue.VALUE;
    // round away from zero to the next odd integer
    if (dd[0] < 0) {
      dd[0] = Randoms.floor(dd[0]);
      // -3 % 2 is -1, so odd negatives are kept; -2 steps down to -3.
      if (dd[0] % 2 == 0)
        dd[0]--;
    } else {
      dd[0] = Randoms.ceil(dd[0]);
      if (dd[0] % 2 == 0)
        dd[0]++;
    }
    return new Double(dd[0]);
  }
}
