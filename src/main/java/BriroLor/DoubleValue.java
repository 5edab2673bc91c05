/*
 * A formula tree leaf that holds a fixed double and ignores its evaluation context.
 */
package BriroLor;

class DoubleValue extends AbstractNode
{
    public double value;

    public DoubleValue(double value)
    {
        this.value = value;
    }

    /**
     * The row, column, worksheet and flags are ignored, so every evaluation boxes the same stored
     * number.
     */
    @Override
    protected Object executeInternal(int fixedRow, int fixedColumn,
            Worksheet localWS, StateFlags stateFlags)
    {
        return new Double(value);
    }

    /**
     * Java's default double-to-text conversion is used, so 1 renders as "1.0".
     */
    @Override
    public String render(int dim, int unused, EvalContext2 flags)
    {
        return (value + "");
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return new DoubleValue(value);
    }
}
