package BriroLor;

class ConcatFunction extends FormulaFunction
  {
  @Override
  public Object evaluate (Object[] operands,
              EvaluationFlags ctxt)
    {
    // Both operands are turned into text first, so numbers and booleans concatenate as strings.
    String op0 = Bounds.toText (operands[0]);
    String op1 = Bounds.toText (operands[1]);
    return  op0 + op1;
    }

  @Override
  public String getSymbol ()
    {
    return "&";
    }

  @Override
  public int getArity ()
    {
    // The arity is reported as 1 even though evaluate reads two operands.
    return 1;
    }

  }
