package BriroLor;

import java.io.PrintStream;

/**
 * Error log of the script engine; silent until a stream is given.
 */
public class LogWriter {
  private PrintStream out;

  public LogWriter() {
  }

  public LogWriter(PrintStream out) {
    this.out = out;
  }

  public void setStream(PrintStream out) {
    this.out = out;
  }

  public void logError(String message, Exception error) {
    if (out == null)
      return;
    out.println(message + (error == null ? "" : ": " + CryptoException2.describe(error)));
  }

  /** Records a field set on the response. */
  public void onPair(String field, String value) {
    if (out != null)
      out.println(field + ": " + value);
  }
}
