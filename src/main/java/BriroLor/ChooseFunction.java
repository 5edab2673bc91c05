package BriroLor;

/*private*/ class ChooseFunction
extends ScalarFunction
{
    @Override
    public boolean acceptsArgument(int index)
    {
        // All arguments after the index are used as they are.
        return index > 0;
    }

    /**
     * Returns the argument selected by the index in the first argument.
     * 
     * @param args the index, followed by the values to choose from.
     * @return the chosen value, 0 for an empty one, or an error value.
     */
    @Override
    public Object evaluate(Object[] args, EvalContext2 ctx)
    {
        int[] index = new int[1];
        if (!ValueConverter.toInt(args[0], index, ctx.isRecalcOnOpen()))
            return ErrorValue.VALUE;
        // The index is 1-based: 1 selects args[1], and the largest allowed is args.length - 1.
        if (index[0] < 1 || index[0] >= args.length)
            return ErrorValue.VALUE;
        // An empty selected argument is returned as 0.
        return args[index[0]] == null ? (new Double(0.0)) : args[index[0]];
    }
    
    @Override
    public int getMinArgs()
    {
        return 2;
    }

    @Override
    public int getMaxArgs()
    {
        return 30;
    }

    @Override
    public String getName()
    {
        return "CHOOSE";
    }
}
