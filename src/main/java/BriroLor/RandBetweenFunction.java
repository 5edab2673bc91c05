/*
 * Implements RANDBETWEEN, which returns a random integer between two integer bounds, both
 * inclusive, and reports itself as volatile.
 */
package BriroLor;

class RandBetweenFunction extends ScalarFunction
{
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags)
    {
        int[] bBuf, tBuf;
        bBuf = new int[1];
        tBuf = new int[1];

        if (!ValueConverter.toInt(args[0], bBuf, flags.isRecalcOnOpen()))
            return (ErrorValue.VALUE);
        if (!ValueConverter.toInt(args[1], tBuf, flags.isRecalcOnOpen()))
            return (ErrorValue.VALUE);

        // A top bound below the bottom gives ErrorValue.NUM, while equal bounds always return that
        // bound.
        if (tBuf[0] < bBuf[0])
            return (ErrorValue.NUM);

        // nextInt of the span plus one yields 0 up to the span, and adding the bottom bound shifts
        // it into range. For example, bounds 3 and 5 give nextInt(3) plus 3, so 3, 4 or 5.
        return (
            new Integer((Randoms.random.nextInt(
                tBuf[0] - bBuf[0] + 1)) + bBuf[0]));
    }

    @Override
    public int getMinArgs()
    {
        return (2);
    }

    @Override
    public int getMaxArgs()
    {
        return (2);
    }

    @Override
    public String getName()
    {
        return ("RANDBETWEEN");
    }

    @Override
    public boolean isVolatile()
    {
        return (true);
    }
}
