/*
 * Spreadsheet ERROR.TYPE function: it compares its single argument by identity against seven error
 * sentinels and returns codes 1 through 7 for them. Any other argument, including a plain number
 * or text, gives the NA error value.
 */
package BriroLor;

class ErrorTypeFunction extends ScalarFunction  {

  @Override
  public String getName() {
    return "ERROR.TYPE";
  }

  @Override
  public Object evaluate(Object[] params, EvalContext2 ef) {
    // The minimum and maximum argument counts are both 1, so only params[0] is read.
    Object cond = params[0];

    if (cond == ErrorValue.NULL) {
      return new Integer(1);
    }
    else if (cond == ErrorValue.DIV_ZERO) {
      return new Integer(2);
    }
    else if (cond == ErrorValue.VALUE) {
      return new Integer(3);
    }
    else if (cond == ErrorValue.REF) {
      return new Integer(4);
    }
    else if (cond == ErrorValue.NAME) {
      return new Integer(5);
    }
    else if (cond == ErrorValue.NUM) {
      return new Integer(6);
    }
    else if (cond == ErrorValue.NA) {
      return new Integer(7);
    }
    else {
      return ErrorValue.NA;
    }
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public int getMaxArgs() {
    return 1;
  }

}
