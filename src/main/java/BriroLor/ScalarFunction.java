package BriroLor;

import java.util.List;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Base for functions without context: not aggregate, no flags, stateless, and evaluated only
 * through evaluate.
 */
abstract class ScalarFunction extends BaseFunction
{
    @Override
    public int getFlags()
    {
        return 0;
    }

    public boolean isAggregate()
    {
        return false;
    }

    public abstract int getMinArgs();

    public abstract int getMaxArgs();

    /**
     * By default no argument index gets special handling; subclasses opt in per index.
     */
    public boolean acceptsArgument(int n)
    {
        return false;
    }

    public boolean isDeterministic()
    {
        return false;
    }

    public abstract Object evaluate(Object[] args, EvalContext2 params);

    /**
     * Context-free functions cannot evaluate against a worksheet, so this always throws.
     */
    public Object evaluateWithContext(Object[] args, int start, int end, Worksheet sheet)
    {
        throw new FormulaException("The method cannot work with context free functions.");
    }

    public boolean isStateless()
    {
        return true;
    }

    /** A volatile function (RAND, NOW...) gives a new value on every recalculation. */
    public boolean isVolatile()
    {
        return false;
    }

    /** False when the function takes references as ranges (ROW, INDEX...), not as values. */
    public boolean resolvesReferences()
    {
        return true;
    }

    /** Applies a math function to a number argument: errors pass, other values give #VALUE!. */
    static Object number(Object arg, EvalContext2 flags, DoubleUnaryOperator op)
    {
        double[] d = new double[1];
        if (arg instanceof ErrorValue)
            return arg;
        if (!ValueConverter.toDouble(arg, d, flags.isRecalcOnOpen()))
            return ErrorValue.VALUE;
        return ValueConverter.fromDouble(op.applyAsDouble(d[0]));
    }

    /** Like number, for two number arguments. */
    static Object numbers(Object a, Object b, EvalContext2 flags, DoubleBinaryOperator op)
    {
        if (a instanceof ErrorValue)
            return a;
        if (b instanceof ErrorValue)
            return b;
        return ValueConverter.arithmetic(a, b, flags, op);
    }

    /**
     * Collects the numbers of the arguments as SUM, AVERAGE, MAX and the like count them: in a
     * range only numbers (text, booleans and empty cells are left out), given directly also
     * booleans and text that reads as a number. Returns the first error met, or null.
     */
    static Object collect(Object[] args, EvalContext2 flags, List<Double> out)
    {
        double[] d = new double[1];
        for (Object arg : args)
        {
            if (arg instanceof AreaResult)
            {
                for (Object v : ((AreaResult) arg).getValues(true))
                {
                    if (v instanceof ErrorValue)
                        return v;
                    if ((v instanceof Number || v instanceof java.util.Date) && ValueConverter.toDouble(v, d, flags.isRecalcOnOpen()))
                        out.add(d[0]);
                }
            }
            else if (arg instanceof ErrorValue)
                return arg;
            else if (arg != null && arg != AbstractNode.UNDEFINED)
            {
                if (!ValueConverter.toDouble(arg, d, flags.isRecalcOnOpen()))
                    return ErrorValue.VALUE;
                out.add(d[0]);
            }
        }
        return null;
    }

    /** Sums term(x, y) over the positions where both ranges hold numbers; unequal sizes give #N/A. */
    static Object pairs(Object a, Object b, EvalContext2 flags, DoubleBinaryOperator term)
    {
        if (!(a instanceof AreaResult) || !(b instanceof AreaResult))
            return a instanceof ErrorValue ? a : b instanceof ErrorValue ? b : ErrorValue.VALUE;
        Object[] x = ((AreaResult) a).getValues(false), y = ((AreaResult) b).getValues(false);
        if (x.length != y.length)
            return ErrorValue.NA;
        double sum = 0;
        for (int i = 0; i < x.length; i++)
        {
            if (x[i] instanceof ErrorValue)
                return x[i];
            if (y[i] instanceof ErrorValue)
                return y[i];
            if (x[i] instanceof Number && y[i] instanceof Number)
                sum += term.applyAsDouble(((Number) x[i]).doubleValue(), ((Number) y[i]).doubleValue());
        }
        return ValueConverter.fromDouble(sum);
    }

    /** A field (Calendar.YEAR...) of the date that a serial number or date text stands for. */
    static Object datePart(Object arg, EvalContext2 flags, int field)
    {
        java.util.Date[] date = new java.util.Date[1];
        if (arg instanceof ErrorValue)
            return arg;
        if (!ValueConverter.toDate(arg, date, flags.isRecalcOnOpen(), true))
            return ErrorValue.VALUE;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date[0]);
        return Integer.valueOf(calendar.get(field) + (field == java.util.Calendar.MONTH ? 1 : 0));
    }
}
