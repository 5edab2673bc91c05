package BriroLor;

public class IntValue {
  /**
   * Constructs a parsed int
   * @param value integer value.
   */
  public IntValue (int value) {
    this.value = value;
  }
  
  /**
   * Constructs a parsed int
   * @param value String representation.
   * @exception NumberFormatException String representation is not integer.
   */
  public IntValue (String value) throws NumberFormatException {
    this.value = parseValue (value);
  }
  
  public int getValue () { return value; }

  /**
   * Throws NumberFormatException for null, empty or non-integer text and for values outside the
   * int range.
   */
  public static int parseValue (String value) throws NumberFormatException {
    return Integer.parseInt (value);
  }


  int value;
}
