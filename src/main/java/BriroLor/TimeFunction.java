package BriroLor;

import java.util.Date;

/**
 * This class provides a basic expression function that calculates a time
 * serial number based on an hour, minute, and second.
 */
class TimeFunction extends ScalarFunction {
  /**
   * Takes three arguments, pulls out the hour, minute and second, and converts
   * them to a serial time number relative to the start of the day.
   * 
   * @param args
   *          The arguments to the function
   * @param settings
   *          The global settings applied to the workbook
   * @return The time or other error object resulting from the translation
   */
  @Override
  public Object evaluate(Object[] args, EvalContext2 settings) {
    // One-element arrays serve as out-parameters for ValueConverter.
    int[] hourVector = new int[1];
    int[] minuteVector = new int[1];
    int[] secondVector = new int[1];
    if (ValueConverter.toInt(args[0], hourVector,
        settings.isRecalcOnOpen())
        && ValueConverter.toInt(args[1], minuteVector,
            settings.isRecalcOnOpen())
        && ValueConverter.toInt(args[2], secondVector,
            settings.isRecalcOnOpen())) {
      // Calendar months are 0-based, so month 1 is February. Both stamps use the same date, so the
      // date cancels out and only the time of day remains.
      DateCalendar.calendar.set(1900, 1, 1, hourVector[0], minuteVector[0],
          secondVector[0]);
      // The shared static calendar is changed here, so concurrent evaluations can interfere with
      // each other.
      Date tempDate = DateCalendar.calendar.getTime();
      double tempValue = 0f;
      double[] dateValue = new double[1];
      DateCalendar.calendar.set(1900, 1, 1, 0, 0, 0);
      Date baseDate = DateCalendar.calendar.getTime();
      double[] baseValue = new double[1];
      if (ValueConverter.toDouble(tempDate, dateValue,
          settings.isRecalcOnOpen())
          && ValueConverter.toDouble(baseDate, baseValue,
              settings.isRecalcOnOpen())) {
        tempValue = dateValue[0] - baseValue[0];
        return new Double(tempValue);
      } else {
        return ErrorValue.VALUE;
      }
    } else {
      return ErrorValue.VALUE;
    }
  }

  /**
   * Informs the caller of the minimum number of arguments required for the
   * function ro return a valid result.
   * 
   * @return Returns the minimum number of arguments for the function
   */
  @Override
  public int getMinArgs() {
    return 3;
  }

  /**
   * Informs the caller of the maximum number of arguments for the function.
   * 
   * @return Returns the maximum number of arguments for the function
   */
  @Override
  public int getMaxArgs() {
    return 3;
  }

  /**
   * Returns the function name
   * 
   * @returns The function name is returned as a string
   */
  @Override
  public String getName() {
    return "TIME";
  }
}
