/*
 * A node holding one ErrorValue: evaluating returns it unchanged, rendering returns its text, and
 * a clone shares the same instance.
 */
package BriroLor;

class ValueRef extends AbstractNode {

    private ErrorValue source;

    public ValueRef(ErrorValue v)
    {
        source = v;
    }

    @Override
    protected Object executeInternal(int depColumnIdx, int depRowIdx, Worksheet localCache, StateFlags sf)
    {
        // The cell indexes, cache and flags are ignored, so every caller gets the same result.
        return source;
    }

    @Override
    public String render(int dependantCellRowIdx, int dependantCellColIdx, EvalContext2 context)
    {
        return source.getText();
    }

    public ErrorValue getValue()
    {
        return source;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return new ValueRef(source);
    }
}
