package BriroLor;

/**
 * Implements the FIND function in spreadsheets.
 */
class FindFunction extends ScalarFunction 
{
    /**
     * Returns true if numArgs is 2.
     * @param numArgs The number of arguments available.
     * @return true if numArgs is 2.
     */
	@Override
	public boolean acceptsArgument(int numArgs)
	{
	    return numArgs == 2;
	}
	
    /**
     * Evaluates the FIND function.
     * @param args The arguments.
     * @param flags The flags that describe the current evaluation.
     * @return The result.
     */
	@Override
	public Object evaluate(Object[] args, EvalContext2 flags)
	{
	    String find = ValueConverter.toText(args[0]);
		String within = ValueConverter.toText(args[1]);

		int index = 0;
		// The optional third argument is the 1-based position the search starts at; without it the
		// search starts at the first character.
		if (args.length > 2) {
		    int[] i = new int[1];
			boolean ret = ValueConverter.toInt(args[2], i,
		            flags.isRecalcOnOpen());
			if (!ret) {
				return ErrorValue.NA;
			}
			index = i[0] - 1;
		}
		// An empty "within" always gives NA, even when searching for an empty string.
		if (index < 0 || index >= within.length())
		{
			return ErrorValue.NA;
		}
		// This compares references, not content. When it matches, the result is the character at
		// the start position, not a position.
		if (find == "") 
		{
			return new String(new char[] {within.charAt(index)});
		}
		int result = within.indexOf(find, index);
        if (result == -1) {
            return ErrorValue.NA;
        }
		// Converts to a 1-based position. For example, "b" in "abc" gives 2.
		return new Integer(result + 1);
	}
	
    /**
     * Returns 2 as the min arguments.
     * @return 2 as the min arguments.
     */
	@Override
	public int getMinArgs()
	{
		return 2;
	}
	
    /**
     * Returns 3 as the max arguments.
     * @return 3 as the max arguments.
     */
	@Override
	public int getMaxArgs()
	{
		return 3;
	}
	
    /**
     * Returns FIND as the name of the function.
     * @return FIND as the name of the function.
     */
	@Override
	public String getName()
	{
		return "FIND";
	}
}
