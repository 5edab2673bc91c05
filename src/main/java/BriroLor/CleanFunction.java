/*
 * Implements a one-argument CLEAN function: an error argument is returned unchanged, and any other
 * argument has every character below a space removed from its text form.
 */
package BriroLor;

class CleanFunction extends ScalarFunction {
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
    return "CLEAN";
  }

  @Override
  public Object evaluate(Object[] args,
      EvalContext2 flags) {
    if (args[0] instanceof ErrorValue)
      return args[0];
    int limit;
    String word = ValueConverter.toText(args[0]);
    if (word.length() <= 0)
      return word;
    StringBuffer result;
    limit = word.length();
    result = new StringBuffer(word.length());
    // drop control characters
    for (int i = 0; i < limit; i++) {
      char c = word.charAt(i);
      // Keeps code 32 and above, so a, tab, b, newline becomes ab.
      if (c >= ' ')
        result.append(c);
    }
    return result.toString();
  }
}
