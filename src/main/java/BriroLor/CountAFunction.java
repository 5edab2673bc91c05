/*
 * Implements COUNTA: counts every non-null argument, and for an area argument counts each non-null
 * value it holds, so arguments 5, null and an area of [1, null, "x"] give 1 + 2 = 3.
 */
package BriroLor;

// Counts every non-null argument, looking inside array arguments.
class CountAFunction extends ScalarFunction {

  @Override
  public Object evaluate(Object[] args, EvalContext2 flags) {
    int count = 0;

    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof AreaResult) {
        Object[] arr = ((AreaResult)args[i]).getValues(true);
        for (int j = 0; j < arr.length; j++) {
          if (arr[j] == null) continue;
          count++;
        }

      } else {
        if (args[i] == null) continue;
        count++;
      }
    }
    return new Integer(count);
  }

  @Override
  public int getMinArgs() { return 1; }
  @Override
  public int getMaxArgs() { return 255; }
  @Override
  public String getName() { return "COUNTA"; }
}
