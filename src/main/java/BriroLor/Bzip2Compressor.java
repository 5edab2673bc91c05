/*
 * Moves data in two directions around one archive. compress and append2 read a source file or
 * stream in BUFFER_SIZE chunks and write it through a Bzip2Writer to the archive file or output
 * stream; append2 opens the file in append mode. The read path opens a Bzip2Reader lazily over the
 * archive stream or file, and openArchive, compressNext and finishAll pass each entry to
 * processFile under a name built from the base path and archive names. The state field holds 2
 * while writing, 3 while reading an entry, 0 when more entries remain and 1 otherwise;
 * setArchiveName refuses to run while it is 2.
 */
package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Bzip2Compressor extends ArchiveBase2 implements ArchiveListener2 {
	/**
	 * Counts entries already read; openInput resets it to 0 for a new reader, and buildArchiveName
	 * prefixes names with it once it is above 0.
	 */
	private int compressionMode = 0;

	private int compressionLevel = 9;

	/**
	 * Set once openArchive has called start; compressToStream clears it so the next entry is
	 * started again.
	 */
	private boolean initialized = false;

	private String archiveName = "";

	private String archivePrefix = "";

	private InputStream inputStream = null;

	/**
	 * Created lazily by openInput and shared by the read path; it is null until a source exists
	 * and after closeStream or a failure.
	 */
	private Bzip2Reader compressor = null;

	public Bzip2Compressor(Object parent, Object context) {
		super(context);
		// Events go to the parent only when it is an ArchiveEventSink; otherwise progressMonitor
		// is left unchanged.
		if (parent instanceof ArchiveEventSink)
			progressMonitor = (ArchiveEventSink) parent;
	}

	protected String handleOption(ArchiveOption po) throws ArchiveException {
		// A query returns whether progress events are on; a set maps true to 1 and false to 0.
		// Unmatched options fall through to the base class.
		if (po.matches("writetoprogressevent")) {
			if (po.isQuery())
				return String.valueOf(getProgress() != 0);
			setProgressEvent(po.getBoolean() ? 1 : 0);
			return "";
		}
		if (po.matches("BlockSize")) {
			if (po.isQuery())
				return String.valueOf(compressionLevel);
			compressionLevel = po.getInt();
			return "";
		}
		return super.handleOption(po);
	}

	public String getArchiveName() {
		return archiveName;
	}

	public void setArchiveName(String archiveName) throws ArchiveException {
		if (state == 2)
			throwError(125, "Component is busy.");
		this.archiveName = normalizePath(archiveName);
	}

	public void setInputStream(InputStream is) {
		inputStream = is;
	}

	public void setArchiveFile(String archiveFile) throws ArchiveException {
		// Changing the archive source drops any open reader, so the next read reopens from the new
		// file.
		super.closeArchive(archiveFile);
		closeStream();
	}

	public void setInputStreamSource(InputStream is) {
		archiveStream = is;
		closeStream();
	}

	public void setOutputStream(OutputStream os) {
		outputStream = os;
	}

	public String getArchivePrefix() {
		return archivePrefix;
	}

	public void setBasePath(String basePath) throws ArchiveException {
		archivePrefix = normalizePath(basePath);
		// The separator test looks at the raw argument, not the normalized one: "out" gains
		// SEPARATOR, while "out/" and "" gain nothing.
		if (!basePath.equals("") && !endsWithSeparator(basePath))
			archivePrefix = String
					.valueOf(String.valueOf(archivePrefix))
					.concat(
							String
									.valueOf(String.valueOf(ArchiveBase2.SEPARATOR)));
	}

	public void compress() throws ArchiveException {
		if (isBusy())
			throwError(125, "Component is busy.");
		cancelled = false;
		compressInternal(false);
	}

	public void append2() throws ArchiveException {
		if (isBusy())
			throwError(125, "Component is busy.");
		cancelled = false;
		compressInternal(true);
	}

	public void finishAll() throws ArchiveException {
		// validateState runs again after openInput so a reader created here is checked too; a
		// failing final close is ignored.
		validateState();
		openInput();
		validateState();
		cancelled = false;
		while (hasMoreEntries()) {
			openArchive();
			compressNext();
		}
		try {
			if (compressor != null)
				compressor.close();
		} catch (Exception exception) {
		}
	}

	public void compressNext() throws ArchiveException {
		if (isBusy())
			throwError(125, "Component is busy.");
		cancelled = false;
		openArchive();
		compressToStream();
		// At the last entry the reader is closed but left in the field.
		if (hasMoreEntries()) {
			state = 0;
		} else {
			state = 1;
			if (compressor != null)
				compressor.close();
		}
	}

	/** Stops the running operation at its next block. */
	public void close() {
		cancelled = true;
	}

	protected void closeStream() {
		if (compressor != null) {
			try {
				compressor.close();
			} catch (Exception e) {
				throw new ArchiveException(e);
			} finally {
				compressor = null;
			}
		}
	}

	public boolean hasMoreEntries() {
		// Any ArchiveException from opening is swallowed and reads as no more entries.
		try {
			openInput();
		} catch (ArchiveException archiveException) {
		}
		return (compressor != null) ? compressor.hasMore() : false;
	}

	public void openArchive() throws ArchiveException {
		if (isBusy())
			throwError(125, "Component is busy.");
		if (archiveStream == null && archiveFileName.equals(""))
			throwError(119, "A valid archive filename must be specified.");
		// If opening fails, a reader over a file is closed, a caller's archiveStream is only
		// dropped, and the exception is rethrown.
		if (!initialized)
			try {
				openInput();
				if (hasMoreEntries())
					compressor.start();
				initialized = true;
			} catch (ArchiveException x) {
				if (compressor != null) {
					if (archiveStream == null)
						compressor.close();
					compressor = null;
				}
				throw x;
			}
	}

	/**
	 * Listener callback from the Bzip2Writer, registered only when progress events are on.
	 */
	public void writeBytes(byte[] buffer, int bytes_written,
			int total_bytes_written) {
		reportFileProgress(buffer, total_bytes_written, archiveFileName, bytesProcessed);
	}

	private void compressInternal(boolean append) {
		InputStream is = inputStream;
		OutputStream os = outputStream;
		// This local writer shadows the reader field, which the write path leaves alone.
		Bzip2Writer compressor = null;
		try {
			bytesProcessed = 0L;
			// notifyStart sets reuseEvent[0] to skip the operation; the one-element array works as
			// an out parameter.
			boolean[] reuseEvent = { false };
			notifyStart(0, reuseEvent);
			if (reuseEvent[0]) {
				state = 1;
				return;
			}
			checkSelfCompression(append);
			if (is == null)
				is = new FileInputStream(archiveName);
			totalBytes = is.available();
			state = 2;
			// Archive length before this run, so a cancelled append can be cut back to it.
			long keptLength = append ? new File(archiveFileName).length() : 0;
			// With no caller stream and no archive file name, os stays null and is handed to the
			// writer as is.
			if (os == null)
				os = archiveFileName.equals("") ? null : new FileOutputStream(archiveFileName, append);
			compressor = new Bzip2Writer(os, compressionLevel,
					getProgress() != 0 ? this : null);
			byte[] buffer = new byte[ArchiveBase2.BUFFER_SIZE];
			int bc;
			// read runs before the cancelled test, so a chunk read after cancellation is dropped
			// unwritten.
			while ((bc = is.read(buffer, 0, ArchiveBase2.BUFFER_SIZE)) > 0 && !cancelled) {
				bytesProcessed += bc;
				// When the writer has no listener, progress is reported here once per chunk
				// instead.
				if (getProgress() == 0)
					reportFileProgress(null, 0, archiveFileName, bytesProcessed);
				compressor.write(buffer, 0, bc);
				notifyProgress(0);
			}
			is.close();
			compressor.finish();
			// A caller-supplied stream stays open only if keepStreamOpen is set; a stream opened
			// here is closed.
			if ((outputStream == null || !keepStreamOpen) && os != null)
				os.close();
			// A cancelled append takes back only its own bytes; an archive it started is deleted.
			if (cancelled && deleteOnCancel) {
				discardCancelledWrite(keptLength);
				cancelled = false;
			}
			notifyEnd(0);
			notifyProgress(0);
		} catch (Exception e) {
			// Secondary errors while closing are ignored so the original error is the one
			// reported.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (compressor != null)
					compressor.finish();
			} catch (Exception exception) {
			}
			reportError(e);
		} finally {
			// state returns to 1 on every exit, including the early skip.
			state = 1;
		}
	}

	/**
	 * Swaps in a derived archiveName for the event handlers, restores it afterwards, and clears
	 * initialized so openArchive starts the next entry.
	 */
	private void compressToStream() {
		if (archiveStream == null && archiveFileName.equals(""))
			throwError(119, "A valid archive stream or filename must be specified.");
		String saveArchiveName = archiveName;
		String newArchiveName = buildArchiveName();
		archiveName = newArchiveName;
		try {
			bytesProcessed = 0L;
			openInput();
			totalBytes = compressor.getLength();
			if (hasMoreEntries())
				compressor.prepare(false);
			state = 3;
			boolean[] reuseEvent = { false };
			String anameOld = archiveName;
			notifyStart(compressionMode, reuseEvent);
			// A handler may rename the entry in notifyStart; only then is the target name rebuilt.
			if (!archiveName.equalsIgnoreCase(anameOld))
				newArchiveName = buildArchiveName();
			boolean skipping = reuseEvent[0];
			if (skipping) {
				// Skipped or unprocessed entries are read through to -1 so their bytes are
				// consumed.
				drainInput();
			} else {
				long fileTime = (new Date()).getTime();
				if (!processFile(newArchiveName, newArchiveName,
						compressor, fileTime, 0))
					drainInput();
			}
			if (!cancelled && !skipping) {
				notifyEnd(compressionMode);
				notifyProgress(0);
			}
			// Incremented even for skipped entries, so the second entry's name gets the prefix 1_.
			compressionMode++;
		} catch (Exception x) {
			try {
				if (compressor != null)
					compressor.close();
				compressor = null;
			} catch (Exception e) {
			}
			reportError(x);
		} finally {
			archiveName = saveArchiveName;
			state = 1;
			initialized = false;
		}
	}

	private boolean endsWithSeparator(String pathName) {
		if (pathName.length() == 0)
			return false;
		char ch = pathName.charAt(pathName.length() - 1);
		return (ch == '/' || ch == '\\');
	}

	/**
	 * notifyOverwrite may replace archiveFileName through the array. With an input stream set the
	 * source path is empty, so only a file source is compared.
	 */
	private void checkSelfCompression(boolean append) throws Exception {
		if (!archiveFileName.equals("")) {
			if (!append) {
				String[] x = new String[1];
				x[0] = archiveFileName;
				notifyOverwrite(x);
				archiveFileName = x[0];
			}
			String canonicalPath = (new File(archiveFileName))
					.getCanonicalPath();
			String sourceName = inputStream == null ? (new File(
					archiveName)).getCanonicalPath() : "";
			if (canonicalPath.equals(sourceName))
				throwError(112, "File cannot be compressed to itself.");
		}
	}

	private void drainInput() {
		if (compressor != null)
			while (compressor.read() != -1);
	}

	private void openInput() {
		// Prefers archiveStream over archiveFileName; with neither, the field stays null and
		// hasMoreEntries returns false.
		if (compressor == null) {
			try {
				if (archiveStream != null) {
					compressor = new Bzip2Reader(archiveStream);
				} else if (archiveFileName.length() > 0) {
					File f = new File(archiveFileName);
					compressor = new Bzip2Reader(
							new FileInputStream(archiveFileName),
							f.length());
				}
			} catch (IOException e) {
				try {
					if (compressor != null)
						compressor.close();
				} catch (Exception exception) {
				}
				throw new ArchiveException(e);
			}
			compressionMode = 0;
			initialized = false;
		}
	}

	/**
	 * Example: prefix "out/", an empty archiveName and a resolved root "data.BZ2" give "out/data"
	 * for the first entry and "out/1_data" once compressionMode is 1. Without a prefix,
	 * archiveName is returned unchanged.
	 */
	private String buildArchiveName() {
		if (archivePrefix.length() == 0 && archiveName.length() == 0)
			return "";
		String aname = "";
		if (archivePrefix.length() > 0) {
			checkPath(archivePrefix);
			aname = archivePrefix;
		}
		String subPath = getDirectory(archiveName);
		if (archivePrefix.length() == 0 && archiveName.length() > 0) {
			aname = String
					.valueOf(String.valueOf(aname))
					.concat(
							String
									.valueOf(String.valueOf(archiveName)));
		} else {
			// A bare archiveName with no directory part supplies the root and never gets a counter
			// prefix; otherwise the root comes from archiveFileName.
			boolean useNameRoot = (subPath.length() == 0 && archiveName
					.length() > 0);
			String fileRoot = resolveOutputName(useNameRoot ? archiveName : archiveFileName);
			if (fileRoot.toLowerCase().endsWith(".bz2"))
				fileRoot = fileRoot.substring(0, fileRoot.length() - 4);
			if (compressionMode > 0 && !useNameRoot)
				aname = String
						.valueOf(String.valueOf(aname))
						.concat(
								String
										.valueOf(String
												.valueOf((new StringBuffer(
														"")
														.append(compressionMode)
														.append("_")))));
			aname = String.valueOf(aname).concat(
					String.valueOf(fileRoot));
		}
		if (aname.length() == 0)
			aname = "noname";
		return aname;
	}
}
