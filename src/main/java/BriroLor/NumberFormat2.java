package BriroLor;

class NumberFormat2 {
  /**
   * This is the id number for the format.
   */
  public int formatId;
  /**
   * The string pattern for the format.
   */
  public String pattern;
  /**
   * Return a new number format that is initialized to the id and pattern argument.
   * @param {Integer} formatId The id for the new format
   * @param {String} pattern The string pattern for the format
   * @return {NumberFormat2} The new format object returned to the caller
   */
  public static final NumberFormat2 of(int formatId, String pattern) {
    NumberFormat2 result = new NumberFormat2();
    result.formatId = formatId;
    result.pattern = pattern;
    return result;
  }
  /**
   * Return true if the format is a date or time format and not a number
   * @return True if the format is a date or time format
   */
  public boolean isDateFormat() {
    // Built-in ids 14-22, 27-36, 45-47 and 50-58 count as dates. Ids of 164 and above are custom,
    // so their pattern is scanned instead.
    if((formatId >=27 && formatId <= 36) || (formatId >= 50 && formatId <= 58)){
      return true;
    } else if(formatId >= 164){
      // The scan is a plain letter search, so a custom pattern with a literal "d" or "s" also
      // counts as a date.
      return pattern.contains("m") || pattern.contains("d") || pattern.contains("y") || pattern.contains("h") || pattern.contains("s") || pattern.contains("Y");
    } else {
      return (formatId >= 14 && formatId<= 22) || (formatId >= 45 && formatId <= 47);
    }
  }
}
