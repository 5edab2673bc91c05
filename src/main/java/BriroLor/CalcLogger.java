package BriroLor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import belvomex.RSBContext;
import belvomex.RSBException;

/**
 * Writes the messages of a workbook's recalculation to the log file an operation names (its
 * "logfile" input), adding to what the file holds.
 */
public class CalcLogger implements ValueHandler {
	private final String path;

	public CalcLogger(RSBContext context, String logFileName) throws RSBException {
		this.path = context.mapPath(logFileName);
	}

	public void handle(String message) {
		// The file is opened in append mode and closed after each message. This keeps earlier
		// content, and each message is out when handle returns.
		try (OutputStream out = new FileOutputStream(path, true)) {
			// The message is written as given, with no separator added.
			out.write(message.getBytes("UTF-8"));
		} catch (IOException e) {
			// A log that cannot be written does not stop the calculation.
		}
	}
}
