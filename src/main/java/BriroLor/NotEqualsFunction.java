package BriroLor;

class NotEqualsFunction extends FormulaFunction
    {
    @Override
    public Object evaluate (Object[] operands,
                EvaluationFlags ctxt)
        {
        /* If either of the operands is a string then do a string compare.*/
        if (operands[0] instanceof String || operands[1] instanceof String)
            {
            String op0 = Bounds.toText (operands[0]);
            String op1 = Bounds.toText (operands[1]);
            return new Boolean (op0.compareTo (op1) != 0);
            }
        else
            {
            double[] op0 = new double[1];
            // Only the first element of each array is read.
            double[] op1 = new double[2];
            if (Bounds.toDouble (operands[0], op0,
                    ctxt.isRecalcOnOpen ()) &&
                Bounds.toDouble (operands[1], op1,
                	ctxt.isRecalcOnOpen ()))
                return new Boolean (op0[0] != op1[0]);
            else
                return ErrorValue.INVALID;
            }
        }

    /**
     * Returns the symbol (in this case <code>"<>"</code>).
     */
    @Override
    public String getSymbol ()
        {
        return "<>";
        }

    @Override
    public int getArity ()
        {
        // The arity is reported as 0 even though evaluate reads two operands.
        return 0;
        }


    }
