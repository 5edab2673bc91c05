package BriroLor;

/**
 * GroupExpression representing a parenthesized expression.
 *
 */
class GroupExpression extends AbstractNode
{
    // Field Variables
    private AbstractNode inner;

    /**
     * Constructs a new GroupExpression instance.
     */
    public GroupExpression(AbstractNode n)
    {
        // inner may be null for the methods that check it. render, executeInternal and clone do
        // not check it.
        inner = n;
    }

    /**
     * Executes the expression and returns its evaluation.
     *
     * @param row The row that the expression is executing within.
     * @param col The column that the expression is executing within.
     * @param sheet The worksheet which the expression is executing within.
     * @param data The flags with which to control the expression evaluation.
     * @return The expression evaluation.
     */
    @Override
    protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags data)
    {
        // Parentheses only affect parsing and rendering, so evaluation goes straight to the inner
        // expression.
        return inner.executeInternal(row, col, sheet, data);
    }

    /**
     * Renders the expression.
     *
     * @param row The row that the expression is executing within.
     * @param col The column that the expression is executing within.
     * @param data The flags with which to control the expression evaluation.
     * @return The rendered version of the expression.
     */
    @Override
    public String render(int row, int col, EvalContext2 data)
    {
        // Initialize a new StringBuffer.
        StringBuffer fx = new StringBuffer();

        // Build the rendered expression from parts.
        fx.append("(");
        // The parentheses are written back so that a rendered formula keeps the grouping it was
        // parsed with.
        fx.append(inner.render(row, col, data));
        fx.append(")");

        // Return the new string.
        return fx.toString();
    }

    /**
     * Access the inner expression, inside the group operator.
     *
     * @return The inner expression.
     */
    public AbstractNode getInner()
    {
        return inner;
    }

    /**
     * Sets the execution context and returns a new GroupExpression instance.
     *
     * @param row The row that the expression is executing within.
     * @param col The column that the expression is executing within.
     * @param sheet The worksheet which the expression is executing within.
     * @param book The ExcelWorkbook instance containing both the expression and worksheet.
     * @return A new GroupExpression instance with the new context.
     */
    @Override
    public AbstractNode withContext(int row, int col, Worksheet sheet, ExcelWorkbook book)
    {
        // If inner expression is not null, set its context.
        AbstractNode n = inner;
        if (n != null)
            n = n.withContext(row, col, sheet, book);

        // Return a new GroupExpression.
        return new GroupExpression(n);
    }

    /**
     * Attaches the cell to the object.
     *
     * @param cell The cell we are attaching to the object.
     */
    @Override
    public void attach(Cell cell)
    {
        // If inner is not null, attach the cell to it.
        if (inner != null)
            inner.attach(cell);
    }

    /**
     * Detaches the cell from the object.
     *
     * @param cell The cell we are detaching from the object.
     */
    @Override
    public void detach(Cell cell)
    {
        // If inner is not null, detach the cell from it.
        if (inner != null)
            inner.detach(cell);
    }

    /**
     * Creates and returns a clone of this object.
     *
     * @return A clone of this instance.
     * @exception CloneNotSupportedException
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // The inner node is cloned so that the copy and the original do not share a subtree.
        return new GroupExpression((AbstractNode)inner.clone());
    }

    /**
     * Finishes the expression.
     * If inner is not null, finishes it as well.
     *
     * @exception FormulaException
     */
    @Override
    public void finish() throws FormulaException
    {
        // Finish the inner expression, if it is not null.
        if (inner != null)
            inner.finish();
    }
}
