/*
 * Binary "&" operator that converts both operands to text and joins them, at precedence 1.
 */
package BriroLor;

class ConcatFunction extends FormulaFunction
  {
  @Override
  public Object evaluate (Object[] operands,
              EvalContext2 ctxt)
    {
    String op0 = ValueConverter.toText (operands[0]);
    String op1 = ValueConverter.toText (operands[1]);
    return  op0 + op1;
    }

  @Override
  public String getName ()
    {
    return "&";
    }

  @Override
  public int getPrecedence ()
    {
    return 1;
    }

  }
