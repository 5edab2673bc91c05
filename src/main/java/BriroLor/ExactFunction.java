package BriroLor;

/**
 * This is the exact worksheet function.
 * It tells whether two texts are exactly the same.
 */
class ExactFunction extends ScalarFunction
{

  @Override
  public Object evaluate(Object[] args, EvalContext2 ctxt)
  {
    // an error argument is returned as it is
    if (args[0] instanceof ErrorValue)
      return args[0];
    else
    if (args[1] instanceof ErrorValue)
      return args[1];

    String  first = ValueConverter.toText(args[0]);
    String  second = ValueConverter.toText(args[1]);

    // String.equals makes this case-sensitive: "abc" and "ABC" give false.
    return new Boolean(first.equals(second));
  }

  @Override
  public int getMinArgs()
  {
    return 2;
  }

  @Override
  public int getMaxArgs()
  {
    return 2;
  }

  @Override
  public String getName()
  {
    return "EXACT";
  }

}
