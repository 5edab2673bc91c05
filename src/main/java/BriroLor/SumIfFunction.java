package BriroLor;

/*private*/ class SumIfFunction
extends ScalarFunction
{
    //public methods
    @Override
    public boolean acceptsArgument(int ix)
    {
        return ix > 1;
    }
    
    /**
     * Sums the values whose cells in the first area match the criteria.
     * 
     * @param args the area, the criteria and an optional area to sum.
     * @return the sum, or an error value.
     */
    @Override
    public Object evaluate(Object[] args, EvalContext2 ctx)
    {
        // The first argument must be a range, not a scalar.
        if (!(args[0] instanceof AreaResult))
            return ErrorValue.VALUE;
        
        //get first area
        AreaResult rangeResult = (AreaResult)args[0];
        Area range = rangeResult.getArea();
        if (range == null || !ValueConverter.isValidArea(range))
            return ErrorValue.REF;
        
        //get data
        Object[] values = rangeResult.getValues(false);
        
        //check next argument
        Object[] nextValues = values;
        // With a third argument, the sum range takes the criteria range's rows and the third
        // argument's columns and sheet, so index ix in both arrays is the same row.
        if (args.length > 2)
        {
            if (!(args[2] instanceof AreaResult))
                return ErrorValue.VALUE;
            Area range2 = ((AreaResult)args[2]).getArea();
            if (range2 == null || !ValueConverter.isValidArea(range2))
                return ErrorValue.REF;
            Area range3 = new Area(
                    range2.getSheet(),
                    range.getStartRow(),
                    range2.getStartCol(),
                    range.getEndRow(),
                    range2.getEndCol());
            // With no third argument, the criteria range itself is summed.
            nextValues = (new AreaResult(range3)).getValues(false);
        }
        
        //create criteria
        MatchCriterion criteria = CriteriaParser.parse(args[1], ctx);
        
        //go through the data
        double sum = 0.0;
        double[] temp = new double[1];
        for (int ix = 0; ix < values.length; ix++)
        {
            if(criteria.matches(values[ix]))
            {
                // A matching cell that is not numeric is skipped.
                if (!ValueConverter.toDouble(nextValues[ix], temp, ctx.isRecalcOnOpen()))
                    continue;
                sum += temp[0];
            }
        }
        
        // No match gives 0.
        return ValueConverter.fromDouble(sum);
    }
    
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
    public String getName()
    {
        return "SUMIF";
    }
    
    @Override
    public boolean isVolatile()
    {
        return false;
    }
}
