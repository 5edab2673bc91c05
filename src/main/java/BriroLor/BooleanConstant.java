package BriroLor;

class
BooleanConstant extends AbstractNode
    {
    /**
     * Holds the value of the constant.
     */
    public boolean value;

    BooleanConstant (boolean b)
        {
        value = b;
        }

    /**
     * Returns the boolean value (same as {@link #value}).
     * @param row Not used.
     * @param column Not used.
     * @param cellset Not used.
     * @param prelude Not used.
     * @return A java.lang.Boolean representing the value of the constant.
     */
    @Override
    protected Object
    executeInternal (int row, int column,
                Worksheet cellset,
                StateFlags prelude)
        {
        // Every call returns a new Boolean object holding the value.
        return new Boolean (this.value);
        }

    /**
     * Displays the string representation of the value.
     */
    @Override
    public String
    render (int row, int column,
            EvalContext2 params)
        {
        return this.value + "";
        }


    @Override
    protected Object
    clone ()
        throws CloneNotSupportedException
        {
        return new BooleanConstant (this.value);
        }
    }
