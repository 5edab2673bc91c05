package BriroLor;

/**
 * An implementation of Excel function Tan
 */
class TanFunction extends ScalarFunction {

    @Override
    public Object evaluate(Object[] args, EvalContext2 context)
    {
        double v;
        double[] d = new double[1];
        // Arguments that cannot be converted to a number give #VALUE! instead of throwing.
        if (ValueConverter.toDouble(args[0], d, context.isRecalcOnOpen())) {
            v = d[0];
        }
        else {
            return ErrorValue.VALUE;
        }
        // Math.tan works in radians, so TAN(PI()/4) gives about 1.
        return ValueConverter.fromDouble(Math.tan(v));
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
