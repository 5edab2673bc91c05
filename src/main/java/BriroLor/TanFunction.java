package BriroLor;

/**
 * An implementation of Excel function Tan
 */
class TanFunction extends BaseAggregateFunction {

    @Override
    public Object evaluate(Object[] args, EvaluationFlags context)
    {
        double v;
        double[] d = new double[1];
        // Arguments that cannot be converted to a number give INVALID_VALUE instead of throwing.
        if (ValueConverter.toNumber(args[0], d, context.isRecalcOnOpen())) {
            v = d[0];
        }
        else {
            return ErrorValue.INVALID_VALUE;
        }
        // Math.tan works in radians, so TAN(PI()/4) gives about 1.
        return ValueConverter.fromNumber(Math.tan(v));
    }

    @Override
    public int getMinArgs()
    {
        return 1;
    }

    @Override
    public int getMaxArgs()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "TAN";
    }
}
