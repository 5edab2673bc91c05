/*
 * Binary "<>" operator at precedence 0, the same level given to comparisons.
 */
package BriroLor;

class NotEqualsFunction extends FormulaFunction
    {
    @Override
    public Object evaluate (Object[] operands,
                EvalContext2 ctxt)
        {
        /* If either of the operands is a string then do a string compare.*/
        if (operands[0] instanceof String || operands[1] instanceof String)
            {
            // compareTo is case-sensitive, so "a" and "A" count as different.
            String op0 = ValueConverter.toText (operands[0]);
            String op1 = ValueConverter.toText (operands[1]);
            return new Boolean (op0.compareTo (op1) != 0);
            }
        else
            {
            // When both operands convert to numbers they are compared numerically, so 2 and 2.0
            // are equal and the result is false. If either conversion fails the result is
            // ErrorValue.VALUE.
            double[] op0 = new double[1];
            double[] op1 = new double[2];
            if (ValueConverter.toDouble (operands[0], op0,
                    ctxt.isRecalcOnOpen ()) &&
                ValueConverter.toDouble (operands[1], op1,
                	ctxt.isRecalcOnOpen ()))
                return new Boolean (op0[0] != op1[0]);
            else
                return ErrorValue.VALUE;
            }
        }

    /**
     * Returns the symbol (in this case <code>"<>"</code>).
     */
    @Override
    public String getName ()
        {
        return "<>";
        }

    @Override
    public int getPrecedence ()
        {
        return 0;
        }


    }
