package belvomex.formatters;

/**
 * An exception we'll use to easily store an error code
 */
class CodedException extends Exception {
  // Error code
  private int code;

  /**
   * Holds a numeric code alongside the message so expression evaluation can report a failure kind.
   */
  public CodedException(int code) {
    this.code = code;
  }

  public CodedException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

  public void setCode(int code) {
    this.code = code;
  }
}
