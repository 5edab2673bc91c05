package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The connection's log file (the Logfile option): a message is appended when its level is at most
 * the Verbosity setting. A relative file name is taken from the Location folder.
 */
class Logs {
	/**
	 * Synchronized so lines from threads of this process do not interleave in the file.
	 */
	public static synchronized void write(String text, int level, String logFile, String location, int verbosity) throws IOException {
		if (logFile == null || logFile.length() == 0 || level > verbosity)
			return;
		File file = new File(logFile);
		// An absolute name ignores location; with no location a relative name resolves against the
		// working directory.
		if (!file.isAbsolute() && location != null && location.length() > 0)
			file = new File(location, logFile);
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		// Each line is appended in UTF-8 and the file closed again.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(time + " [" + level + "] " + text + System.lineSeparator());
		}
	}
}
