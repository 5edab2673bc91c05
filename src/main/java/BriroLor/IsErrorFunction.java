/*
 * ISERROR function taking exactly one argument. It returns true when that argument is an
 * ErrorValue.
 */
package BriroLor;

class IsErrorFunction extends ScalarFunction
    {
    @Override
    public String
    getName ()
        {
        return "ISERROR";
        }

    @Override
    public Object
    evaluate (Object[] operands,
          EvalContext2 ctxt)
        {
        // The text conversion result is discarded. The answer depends only on the operand's type.
        ValueConverter.toText (operands[0]);
        return new Boolean (operands[0] instanceof ErrorValue);
        }

    @Override
    public int
    getMinArgs ()
        {
        return 1;
        }

    @Override
    public int
    getMaxArgs ()
        {
        return 1;
        }
    }
