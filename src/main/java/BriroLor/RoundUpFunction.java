package BriroLor;

/**
 * Operator to round numbers up.
 */
class RoundUpFunction extends ScalarFunction
    {

    /**
     * Returns a numeric value rounded up.
     * The result is away from 0 (zero).
     * @param operands Operands to perform operation on.
     * @param ctxt Context for the method to execute.
     * @return number result, type of ErrorValue on error
     */
    @Override
    public Object
    evaluate (Object[] operands,
          EvalContext2 ctxt)
        {
        double[] doublePtr = new double[1];
        /* Validate the type of the first operand. */
        if (!ValueConverter.toDouble (operands[0], doublePtr,
          ctxt.isRecalcOnOpen ()))
            {
            return ErrorValue.VALUE;
            }
        double value = doublePtr[0];

        int[] intPtr = new int[1];
        /* Validate the type of the second operand. */
        if (!ValueConverter.toInt (operands[1], intPtr,
          ctxt.isRecalcOnOpen ()))
            {
            return ErrorValue.VALUE;
            }
        int ndp = intPtr[0];

        // The scale factor comes from the absolute digit count; its direction follows the sign of
        // ndp.
        double relPrecision = Randoms.powerOfTen (Math.abs (ndp));

        double rounded = value;
        // A negative ndp rounds to the left of the point. For example, 1234 with ndp -2 becomes
        // 12.34, then 13, then 1300.
        if (ndp < 0)
            rounded = value / relPrecision;
        else
            rounded = value * relPrecision;

        /* Round away from zero. */
        if (rounded < 0)
            rounded = Randoms.floor (rounded);
        else
            rounded = Randoms.ceil (rounded);

        // Undoes the scaling above. For example, 3.141 with ndp 2 becomes 314.1, then 315, then
        // 3.15.
        if (ndp < 0)
            rounded = rounded * relPrecision;
        else
            rounded = rounded / relPrecision;

        return ValueConverter.fromDouble (rounded);
        }

    @Override
    public int getMinArgs ()
        {
        return 2;
        }

    @Override
    public int getMaxArgs ()
        {
        return 2;
        }

    @Override
    public String getName ()
        {
        return "ROUNDUP";
        }
    }
