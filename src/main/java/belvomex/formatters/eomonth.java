package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns the last day of the month of start_date, shifted by month_to_add months, as yyyy-MM-dd.
 */
public class eomonth extends function implements RSBFormatter {

	public eomonth() {}

	public String info() {

		return "<rsb:info title='EOMONTH(start_date [, month_to_add ])' "
		+ "desc='Returns the last day of the month that contains the specified date, with an optional offset.'>"
		+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
		+ "<input name='start_date' desc='Date expression specifying the date for which to return the last day of the month.' req=true />"
		+ "<input name='month_to_add' desc='Optional integer expression specifying the number of months to add to start_date.' />"

		+ "<output desc='The date of the last day of the month.' xs:type='date'/>"
		+ "</rsb:info>";
	}

	/**
	 * This is where the actions defined by this function are performed.
	 *
	 * @param args      Values supplied within the parentheses which demand the formatting, seperated by commas
	 *
	 * @return The result of the function within the parens.
	 *
	 * start_date - Date expression specifying the date for which to return the last day of the month.
	 * 
	 * month_to_add - Optional integer expression specifying the number of months to add to start_date.
	 **/

    @Override
    public String format(String args[]) throws RSBException {
	
		// Result of the function		
		String res = "";


		// Check to see if there are any arguments at all. if not, error.
		if (args.length < 1) {
			// One or two arguments are accepted; anything else is rejected before parsing.
			throw new RSBException(Formatter.formatterName(this), "Formatter accepts at least 1 valued parameter.");
		}
		
		// Check for too many arguments
		if (args.length > 2) {
			throw new RSBException(Formatter.formatterName(this), "Formatter accepts at most 2 valued parameter.");
		}
		
		// Assign first arg to "start_date" var, check later to make sure it is a valid date.
		String start_date = args[0];
		
		// Assume no change for month_to_add arg in case there is only one arg
		String month_to_add = "";
		
		// If there is a second argument, it is month_to_add
		if (args.length > 1) {
			// An empty second argument is treated the same as a missing one, an offset of zero.
			month_to_add = args[1];
		}

		// Initialize month_to_add var for later use
		int mta = 0;


		// Check to see if the start_date arg is null or empty
		if (start_date==null || start_date.length()<=0)
		{
			throw new RSBException(Formatter.formatterName(this), "start_date is not a valid date.");		
		}
		else
		{
			// Parse the date to make sure it is valid (throw error if not) and
			// create a new Parser object, which can be used to manipulate dates.
			Parser dt;
			try 
			{
				// Any failure to parse is reported as an invalid date, hiding the underlying
				// cause.
				dt = Parser.parse(start_date);

			}
			catch (Exception e1)
			{
				throw new RSBException(Formatter.formatterName(this), "start_date is not a valid date.");
			}
			
			// Now confirm that month_to_add is a valid Integer
			try
			{
				if (month_to_add!= null && month_to_add.length()>0)
				{
					// Accepts negative offsets, so -1 moves to the end of the previous month.
					mta = Integer.parseInt(month_to_add);
				}
			}
			catch (Exception e3)
			{
				throw new RSBException(Formatter.formatterName(this), "month_to_add must be an integer value.");
			}

			// Add mta (month_to_add as integer) plus 1: to return the last day of the month,
			// we go to the month after the target month and then subtract 1 day.
			dt.addMonths(mta+1);
			
			// Create a new Parser object using dt's year and month, set to the 1st day
			// of the month following the target month.
			// The year might have changed if mta goes past the last month of the year.
			Parser ld = new Parser(dt.getYear(), dt.getMonth(), 1);
			
			// go back one day to end up on the last day of the target month
			ld.addDays(-1);
			
			//Format target date and set to "res" to return
			res = ld.format("yyyy-MM-dd");
		}
	
		// Return the result of the function
		return res;
	}
}
