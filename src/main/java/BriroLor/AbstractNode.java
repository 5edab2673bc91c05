package BriroLor;

/**
 * Base node for formula evaluation. Subclasses must override executeInternal, render and clone,
 * because the base versions throw FormulaException.
 */
class AbstractNode implements Cloneable {
  /**
   * INSTANCE, UNDEFINED and EMPTY are sentinels that must be compared by identity.
   */
  public final static AbstractNode INSTANCE = new AbstractNode();
  public final static Object UNDEFINED = new AbstractNode();
  public final static Object EMPTY = new Object();

  protected AbstractNode() {
  }

  public Object execute(int row, int col, Worksheet ctx) {
    // Each top-level execution starts with fresh StateFlags.
    return executeInternal(row, col, ctx, new StateFlags());
  }

  protected Object executeInternal(int row, int col, Worksheet ctx, StateFlags state) {
    throw new FormulaException();
  }

  public String render(int row, int col, EvalContext2 ef) {
    throw new FormulaException();
  }

  public AbstractNode withContext(int row, int col, Worksheet ctx, ExcelWorkbook bindctx) {
    return this;
  }

  public void attach(Cell vis) {
  }

  public void detach(Cell vis) {
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // The sentinels are shared: a formula that did not compile stays INSTANCE when copied.
    if (this == INSTANCE || this == UNDEFINED) {
      return this;
    }
    throw new FormulaException();
  }

  public void finish() throws FormulaException {
  }
}
