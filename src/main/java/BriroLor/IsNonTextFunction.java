/*
 * Spreadsheet ISNONTEXT function with exactly one argument: true for any value that is not a Java
 * String, null included.
 */
package BriroLor;

class IsNonTextFunction
  extends ScalarFunction
{
  @Override
  public String getName()
  {
    return "ISNONTEXT";
  }
  
  @Override
  public Object evaluate(Object[] args, EvalContext2 context)
  {
    return new Boolean(!(args[0] instanceof String));
  }
  
  @Override
  public int getMinArgs()
  {
    return 1;
  }
  
  @Override
  public int getMaxArgs()
  {
    return 1;
  }
}
