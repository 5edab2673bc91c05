/*
 * Implements the ATAN spreadsheet function. Its single argument is converted to a double, and the
 * arctangent of that value is returned through ValueConverter.
 */
package BriroLor;

class AtanFunction extends ScalarFunction
{
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags)
    {
        // A one-element array serves as an out parameter for the conversion, and a failed
        // conversion yields ErrorValue.VALUE.
        double[] number = new double[1];
        if (!ValueConverter.toDouble(args[0], number, flags.isRecalcOnOpen()))
            return (ErrorValue.VALUE);

        return (ValueConverter.fromDouble(
            Math.atan(number[0])));
    }

    @Override
    public int getMinArgs()
    {
        return (1);
    }

    @Override
    public int getMaxArgs()
    {
        return (1);
    }

    @Override
    public String getName()
    {
        return ("ATAN");
    }
}
