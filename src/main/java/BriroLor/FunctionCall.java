/*
 * Evaluates and maintains a call node. executeInternal evaluates each argument with fresh
 * StateFlags, then hands the values to the function: either with the cell position and sheet, or
 * with only the workbook's EvalContext2. render, withContext and clone pass the UNDEFINED
 * placeholder through untouched, while attach, detach and finish call every argument, UNDEFINED
 * included.
 */
package BriroLor;

/**
 * A call of a registered function with its argument nodes. An omitted argument is held as
 * AbstractNode.UNDEFINED.
 */
class FunctionCall extends AbstractNode {
    private ScalarFunction function;
    private AbstractNode[] args;

    public FunctionCall(ScalarFunction function, AbstractNode[] args) {
        this.function = function;
        this.args = args;
    }

    public ScalarFunction getFunction() {
        return function;
    }

    /** A volatile function (RAND, NOW...) is calculated again on every recalculation. */
    public boolean isSynchronous() {
        return function.isVolatile();
    }

    @Override
    protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags state) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // An omitted argument becomes UNDEFINED when acceptsArgument(i) allows it, and null
            // otherwise.
            if (args[i] == UNDEFINED) {
                values[i] = function.acceptsArgument(i) ? UNDEFINED : null;
                continue;
            }
            // Each argument gets its own flags. The dirty state is copied from the caller, enabled
            // comes from resolvesReferences, and the caller's flags stay as they were.
            StateFlags argState = new StateFlags();
            argState.setDirty(state.isDirty());
            argState.setEnabled(function.resolvesReferences());
            values[i] = args[i].executeInternal(row, col, sheet, argState);
        }
        // Functions that are not stateless receive the row, column and sheet; the others receive
        // only the workbook's evaluation context.
        if (!function.isStateless()) {
            return function.evaluateWithContext(values, row, col, sheet);
        }
        return function.evaluate(values, sheet.getWorkbook().getEvalContext());
    }

    @Override
    public String render(int row, int col, EvalContext2 flags) {
        StringBuffer sb = new StringBuffer(function.getName()).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // An omitted argument renders as nothing between the commas, e.g. IF(A1,,2).
            if (args[i] != UNDEFINED) {
                sb.append(args[i].render(row, col, flags));
            }
        }
        return sb.append(')').toString();
    }

    @Override
    public AbstractNode withContext(int row, int col, Worksheet sheet, ExcelWorkbook book) {
        // Builds a new call over the adjusted arguments; the function object is shared, not
        // copied.
        AbstractNode[] moved = new AbstractNode[args.length];
        for (int i = 0; i < args.length; i++) {
            moved[i] = args[i] == UNDEFINED ? args[i] : args[i].withContext(row, col, sheet, book);
        }
        return new FunctionCall(function, moved);
    }

    @Override
    public void attach(Cell cell) {
        for (AbstractNode arg : args) {
            arg.attach(cell);
        }
    }

    @Override
    public void detach(Cell cell) {
        for (AbstractNode arg : args) {
            arg.detach(cell);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Deep copy of the argument nodes; UNDEFINED stays the one shared placeholder.
        AbstractNode[] copy = new AbstractNode[args.length];
        for (int i = 0; i < args.length; i++) {
            copy[i] = args[i] == UNDEFINED ? args[i] : (AbstractNode) args[i].clone();
        }
        return new FunctionCall(function, copy);
    }

    @Override
    public void finish() throws FormulaException {
        for (AbstractNode arg : args) {
            arg.finish();
        }
    }
}
