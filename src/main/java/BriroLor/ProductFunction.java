package BriroLor;

class ProductFunction extends ScalarFunction
{
  @Override
  public boolean acceptsArgument(int index)
  {
    return (index>0);
  }

  /**
   * The PRODUCT worksheet function: multiplies all numeric arguments,
   * expanding ranges into their cell values.
   */
  @Override
  public Object evaluate(Object[] args, EvalContext2 ctxt)
  {
    // Product of every number found, e.g. arguments 2, 3 and a range holding 4 give 24.
    double     total = 1.0;
    int     nCnt = 0;
    double[]   number = new double[1];
    Object[]   refValue;

    // start looping through each of the parameters
    for (int n=0 ; n < args.length ; n++)
    {
      // In a range, an error cell is returned as the result at once; any other non-number
      // gives #VALUE!.
      if (args[n] instanceof AreaResult)
      {
        refValue = ((AreaResult)args[n]).getValues(true);

        for (int i=0; i < refValue.length ; i++)
          if (refValue[i] instanceof ErrorValue)
            return refValue[i];
          else
          if (ValueConverter.toDouble(refValue[i], number, ctxt.isRecalcOnOpen()))
          {
            total *= number[0];
            nCnt++;
          }
          else
            return ErrorValue.VALUE;
      }
      else
      if (args[n] instanceof ErrorValue)
        return args[n];
      else
      {
        // is it a double?
        if (ValueConverter.toDouble(args[n], number,
                   ctxt.isRecalcOnOpen()))
        {
          total *= number[0];
          nCnt++;
        }
        else
          return ErrorValue.VALUE;
      }
    }

    // no numbers at all gives 0
    return ValueConverter.fromDouble( nCnt > 0 ? total : 0.0 );
  }

  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public int getMaxArgs()
  {
    return 255;
  }

  @Override
  public String getName()
  {
    return "PRODUCT";
  }

}
