package BriroLor;

/**
 * Base class for unary operators. Each operator evaluates its arguments under
 * the given flags.
 */
abstract class UnaryOperatorType extends Operator {
 
  public static final UnaryOperatorType PLUS = new UnaryPlus();
  public static final UnaryOperatorType MINUS = new UnaryMinus();
  public static final UnaryOperatorType PERCENT = new Percent();
  
  public abstract Object evaluate(Object [] args, EvalContext2 flags);

  // Unary operators bind tighter than any binary one, so -2^2 is (-2)^2.
  @Override
  public int getPrecedence() {
    return 5;
  }
}
