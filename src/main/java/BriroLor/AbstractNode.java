package BriroLor;

/**
 * Base node for formula evaluation. Subclasses must override executeInternal, render and clone,
 * because the base versions throw EvalException.
 */
class AbstractNode implements Cloneable {
  /**
   * INSTANCE, UNDEFINED and EMPTY are sentinels that must be compared by identity.
   */
  public final static AbstractNode INSTANCE = new AbstractNode();
  public final static Object UNDEFINED = new Object();
  public final static Object EMPTY = new Object();

  protected AbstractNode() {
  }

  public Object execute(int row, int col, EvalContext ctx) {
    // Each top-level execution starts with fresh StateFlags.
    return executeInternal(row, col, ctx, new StateFlags());
  }

  protected Object executeInternal(int row, int col, EvalContext ctx, StateFlags state) {
    throw new EvalException();
  }

  public String render(int row, int col, EvaluationFlags ef) {
    throw new EvalException();
  }

  public AbstractNode withContext(int row, int col, EvalContext ctx, BindContext bindctx) {
    return this;
  }

  public void attach(ReferenceVisitor vis) {
  }

  public void detach(ReferenceVisitor vis) {
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    throw new EvalException();
  }

  public void finish() throws NodeException {
  }
}
