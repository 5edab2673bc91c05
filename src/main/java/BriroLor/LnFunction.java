package BriroLor;

class LnFunction extends ScalarFunction {

  @Override
  public Object evaluate(Object[] args, EvalContext2 flags) {
    double[] v = new double[1];
    // Non-numeric input yields NOT_NUMERIC.
    if (!ValueConverter.toDouble(args[0], v, flags.isRecalcOnOpen())) {
      return ErrorValue.VALUE;
    }

    // Math.log gives -Infinity for 0 and NaN for negatives, and fromDouble receives that value as
    // given, and turns both into #NUM!.
    return ValueConverter.fromDouble(Math.log(v[0]));
  }

  @Override
  public int getMinArgs() { return 1; }
  @Override
  public int getMaxArgs() { return 1; }
  @Override
  public String getName() { return "LN"; }
}
