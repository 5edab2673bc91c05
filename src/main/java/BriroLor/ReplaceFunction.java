package BriroLor;

/**
 * Implements the Excel REPLACE function.
 *
 */
class ReplaceFunction extends ScalarFunction
{
    /**
     * Evaluates the function with the given arguments.
     *
     * @param args The arguments to apply to the function.
     * @param flags The flags used to control the evaluation of the formula.
     * @return The result of the function evaluation.
     */
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags)
    {
        // Check for error values.
        if (args[0] instanceof ErrorValue)
            return args[0];
        if (args[3] instanceof ErrorValue)
            return args[3];

        // Parse arguments.
        String value = ValueConverter.toText(args[0]);
        String replaceWith = ValueConverter.toText(args[3]);
        int fromIdx;
        int count;
        int idx[] = new int[1];

        if (!ValueConverter.toInt(args[1], idx, flags.isRecalcOnOpen()))
            return ErrorValue.VALUE;
        // The position argument is 1-based. For REPLACE("abcdef",2,3,"X"), fromIdx becomes 1 and
        // the result is "aXef".
        fromIdx = idx[0] - 1;

        // Parse count.
        if (!ValueConverter.toInt(args[2], idx, flags.isRecalcOnOpen()))
            return ErrorValue.VALUE;
        count = idx[0];

        // Check bounds.
        if (fromIdx < 0 || count < 0)
            return ErrorValue.VALUE;

        // Apply the function.
        fromIdx = Math.min(fromIdx, value.length());
        StringBuffer buffer = new StringBuffer();
        buffer.append(value.substring(0, ( (fromIdx))));
        buffer.append(replaceWith);
        // The end is also clamped, so a count that runs past the end removes only up to the end.
        buffer.append(value.substring( (Math.min( (fromIdx + count), value.length()))));

        return buffer.toString();
    }

    /**
     * Gets the minimum number of arguments required for this function.
     *
     * @return The minimum number of arguments required for the function.
     */
    @Override
    public int getMinArgs()
    {
        return 4;
    }

    /**
     * Gets the maximum number of arguments allowed for this function.
     *
     * @return The maximum number of arguments allowed for the function.
     */
    @Override
    public int getMaxArgs()
    {
        return 4;
    }

    /**
     * Gets the name of this function.
     *
     * @return The name of this function.
     */
    @Override
    public String getName()
    {
        return "REPLACE";
    }
}
