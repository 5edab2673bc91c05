package BriroLor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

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

  /**
   * Errors go only to the stream, never to a log file.
   */
  public void logError(String message, Exception error) {
    if (out == null)
      return;
    out.println(message + (error == null ? "" : ": " + CryptoException2.describe(error)));
  }

  /** Appends a line to the log file, or without one writes it to the stream. */
  public synchronized void write(String logFile, String level, String message) {
    String line = new Date() + " [" + level + "] " + message;
    if (logFile == null || logFile.length() == 0) {
      if (out != null)
        out.println(line);
      return;
    }
    // The file is opened in append mode and closed again for every line.
    try (FileWriter writer = new FileWriter(logFile, true)) {
      writer.write(line + System.lineSeparator());
    } catch (IOException e) {
      // A line the file cannot take goes to the stream instead, and is dropped when there is none.
      if (out != null)
        out.println(line);
    }
  }
}
