package BriroLor;

/**
 * A defined name of the workbook and the formula it stands for; in a formula it renders as its
 * name and gives the value of its formula.
 */
class NamedReference extends AbstractNode {
    private String name;
    private AbstractNode formula;

    public NamedReference(String name, AbstractNode formula) {
        this.name = name;
        this.formula = formula;
    }

    public String getName() {
        return name;
    }

    public AbstractNode getFormula() {
        return formula;
    }

    public void setFormula(AbstractNode formula) {
        // Every formula using this name shares this node, so a new formula changes all their
        // values.
        this.formula = formula;
    }

    @Override
    protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags state) {
        // A name with no formula gives the NAME error rather than failing.
        return formula == null ? ErrorValue.NAME : formula.executeInternal(row, col, sheet, state);
    }

    @Override
    public String render(int row, int col, EvalContext2 flags) {
        // Renders as the name, not its formula, so formula text keeps the reference.
        return name;
    }

    @Override
    public void attach(Cell cell) {
        // Only the formula has cells to follow, so a name without one attaches nothing.
        if (formula != null) {
            formula.attach(cell);
        }
    }

    @Override
    public void detach(Cell cell) {
        if (formula != null) {
            formula.detach(cell);
        }
    }

    // The name is shared by every formula that uses it, so a copy is the same node.
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this;
    }
}
