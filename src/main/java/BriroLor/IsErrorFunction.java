package BriroLor;

class IsErrorFunction extends ScalarFunction
    {
    @Override
    public String
    getFunctionName ()
        {
        return "ISERROR";
        }

    @Override
    public Object
    evaluate (Object[] operands,
          EvaluationFlags ctxt)
        {
        // The conversion result is discarded; only the operand type decides the answer.
        Bounds.toText (operands[0]);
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
