package BriroLor;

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

    public abstract Object evaluate(Object[] args, EvaluationFlags params);

    /**
     * Context-free functions cannot evaluate against a worksheet, so this always throws.
     */
    public Object evaluateWithContext(Object[] args, int start, int end, Worksheet sheet)
    {
        throw new EvalException("The method cannot work with context free functions.");
    }

    public boolean isStateless()
    {
        return true;
    }
}
