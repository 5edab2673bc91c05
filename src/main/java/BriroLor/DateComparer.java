package BriroLor;

import java.util.Date;

/**
 * Operator to compare numbers and dates.
 */
class 
DateComparer extends BaseComparator
{
	/**
	 * Constructs the comparer.
	 */
	public
	DateComparer (double num, EvalContext2 params)
		{
		super (params);
		this.threshold = num;
		}
	/**
     * Compares two numbers by value, and returns an integer indicating whether
	 * the first number is less than, equal to, or greater than the second 
     * number, or -2 if the cell is neither a number nor a date.
	 */
	@Override
	public int 
	compare (Object cell)
  		{
		// Only numbers and dates are compared; anything else yields -2 so callers can tell it
		// apart from a normal ordering result.
		if (!ValueConverter.isNumeric (cell) && !(cell instanceof Date))
			return -2;
		/* Extract the value from the cell. */
		double[] buff = new double[1];
		// Dates are converted to a double here so they compare on the same scale as plain numbers.
		ValueConverter.toDouble (cell, buff, flags.isRecalcOnOpen ());
		// The threshold is the left operand, so a positive raw result means the threshold is
		// greater than the cell value.
		return Integer.signum (Double.compare (threshold, buff[0]));
  		}
  /**
   * The right operand in the comparison.
   */
	private double threshold;
}
