/*
 * A formula node for a unary operator over one operand. Evaluation computes the operand first and
 * returns an error from it as is; otherwise it passes the single value to the operator. The other
 * methods forward to the operand and rebuild this node around the result where a new node is
 * needed.
 */
package BriroLor;

/**
 * A unary operator applied to its operand: prefix + and -, postfix %.
 */
class OperatorExpr extends AbstractNode {
    private UnaryOperatorType operator;
    private AbstractNode operand;

    public OperatorExpr(UnaryOperatorType operator, AbstractNode operand) {
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags state) {
        Object value = operand.executeInternal(row, col, sheet, state);
        if (value instanceof ErrorValue) {
            return value;
        }
        // The operator receives a one-element argument array and the evaluation context of the
        // sheet's workbook.
        return operator.evaluate(new Object[] { value }, sheet.getWorkbook().getEvalContext());
    }

    @Override
    public String render(int row, int col, EvalContext2 flags) {
        String inner = operand.render(row, col, flags);
        // Percent is postfix and the others prefix, so an operand rendered "A1" gives "A1%" or
        // "-A1".
        return operator == UnaryOperatorType.PERCENT ? inner + operator.getName() : operator.getName() + inner;
    }

    @Override
    public AbstractNode withContext(int row, int col, Worksheet sheet, ExcelWorkbook book) {
        return new OperatorExpr(operator, operand.withContext(row, col, sheet, book));
    }

    @Override
    public void attach(Cell cell) {
        operand.attach(cell);
    }

    @Override
    public void detach(Cell cell) {
        operand.detach(cell);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The operator is shared; the operand is copied through its own clone.
        return new OperatorExpr(operator, (AbstractNode) operand.clone());
    }

    @Override
    public void finish() throws FormulaException {
        operand.finish();
    }
}
