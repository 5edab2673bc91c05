/*
 * Spreadsheet FLOOR(value, significance): both arguments must convert to doubles, or the result is
 * the VALUE error. Opposite signs give the NUM error, and a zero in either argument gives 0.
 * Otherwise the quotient goes through Randoms.floor and is multiplied back; for example, 7.5 and 2
 * give Randoms.floor(3.75) * 2.
 */
package BriroLor;

class FloorFunction extends ScalarFunction  {

  @Override
  public Object evaluate(Object[] params, EvalContext2 ef) {
    double[] val = new double[1];
    double[] sig = new double[1];

    if (!ValueConverter.toDouble(params[0], val, ef.isRecalcOnOpen())) {
      return ErrorValue.VALUE;
    }

    if (! ValueConverter.toDouble(params[1], sig, ef.isRecalcOnOpen())) {
      return ErrorValue.VALUE;
    }


    if ((val[0] != 0) && (sig[0] != 0)) {
      if ((val[0] < 0 && sig[0] > 0) || (sig[0] < 0 && val[0] > 0)) {
        return ErrorValue.NUM;
      }
      else {
        double tval = val[0] / sig[0];
        return new Double(Randoms.floor(tval) * sig[0]);
      }
    }
    else {
      return new Double(0);
    }
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public int getMaxArgs() {
    return 2;
  }

  @Override
  public String getName() {
    return "FLOOR";
  }

}
