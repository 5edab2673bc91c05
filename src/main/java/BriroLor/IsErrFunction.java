/*
 * Implements ISERR, which takes exactly one argument and returns a Boolean that is true when it is
 * an ErrorValue other than ErrorValue.NA.
 */
package BriroLor;

class IsErrFunction extends ScalarFunction {

  @Override
  public String getName() {
    return "ISERR";
  }

  @Override
  public Object evaluate(Object[] args, EvalContext2 flags) {
    return new Boolean(
      args[0] instanceof ErrorValue && args[0] != ErrorValue.NA);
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
