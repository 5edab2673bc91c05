/*
 * Implements a SEARCH function that finds a wildcard pattern in text and returns its 1-based
 * position, or #N/A.
 */
package BriroLor;

class SearchFunction extends ScalarFunction
{
    @Override
    public int getMinArgs()
    {
        return 2;
    }

    @Override
    public int getMaxArgs()
    {
        return 3;
    }

    @Override
    public boolean acceptsArgument(int index)
    {
        return index == 2;
    }

    @Override
    public String getName()
    {
        return "SEARCH";
    }

    @Override
    public Object evaluate(Object[] args, EvalContext2 params)
    {
        // Errors in the first two arguments pass through unchanged; the first argument's error
        // wins.
        if (args[0] instanceof ErrorValue)
        {
            return args[0];
        }
        if (args[1] instanceof ErrorValue)
        {
            return args[1];
        }
        String pattern = ValueConverter.toText(args[0]);
        String target = ValueConverter.toText(args[1]);
        int from = 0;
        if (args.length > 2)
        {
            int[] n = new int[1];
            if (!ValueConverter.toInt(args[2], n, params.isRecalcOnOpen()))
            {
                return ErrorValue.NA;
            }
            // The third argument is 1-based: a start of 3 gives from = 2. A value that cannot
            // convert to an int gives #N/A.
            from = n[0] - 1;
        }
        int res = new WildcardCriterion(ComparisonOperator.EMPTY, pattern, true, 
                                        false)
          .indexOf(target, from);
        // A -1 from indexOf means no match; otherwise a 0-based index of 4 is returned as 5.
        if (res == -1)
        {
            return ErrorValue.NA;
        }
        return new Integer(res + 1);
    }
}
