/*
 * Edits one zip archive on disk whose path is held in preamble. reset checks that the file exists
 * and, with includeHeaders, lists its entry names. setMimeType extracts one entry to a file or
 * hands its chunks to the listener, addHeader deletes an entry, and finish writes queued stream
 * parts. Every change goes through rewrite, which copies the archive to a temporary zip beside it
 * without the removed names, appends the new entries and moves the copy over the original.
 * Settings are strings in a table that getHeader reads and writes.
 */
package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip container over one archive file (the preamble). reset opens it, setMimeType extracts an
 * entry, addHeader removes one, and addStreamPart plus finish add entries. Extracted bytes go to
 * the listener's notifyData while WriteToProgressEvent is true, else to a file under ExtractToPath
 * while WriteToFile is true.
 */
class MultipartMessage {
	/**
	 * May be null; sendData and sendProgress then do nothing.
	 */
	private StoreInterface listener;
	private String preamble;
	private boolean includeHeaders = false;
	private boolean overwriteFiles = true;
	/**
	 * Filled only when includeHeaders is set, by reset and after each rewrite.
	 */
	private Vector entries = new Vector();
	/**
	 * Parallel to partStreams: name i belongs to stream i, and both are cleared together.
	 */
	private Vector partNames = new Vector();
	private Vector partStreams = new Vector();
	/**
	 * The defaults make extraction write files beside the archive, since ExtractToPath is empty.
	 */
	private Hashtable settings = new Hashtable();

	public MultipartMessage(StoreInterface listener) {
		this.listener = listener;
		settings.put("WriteToProgressEvent", "false");
		settings.put("WriteToFile", "true");
		settings.put("ExtractToPath", "");
	}

	public String getPreamble() {
		return preamble;
	}

	public void setPreamble(String path) {
		preamble = path;
	}

	/**
	 * When set, reset reads the entry list from the archive's central directory.
	 */
	public void setIncludeHeaders(boolean includeHeaders) {
		this.includeHeaders = includeHeaders;
	}

	public void setOverwriteFiles(boolean overwriteFiles) {
		this.overwriteFiles = overwriteFiles;
	}

	public Vector getEntries() {
		return entries;
	}

	/**
	 * "Name=value" changes a setting, a bare "Name" reads it; the setting's value is returned.
	 */
	public String getHeader(String setting) {
		// Splits at the first '='; "ExtractToPath=out" stores and returns "out". An unknown name
		// reads as an empty string.
		int i = setting.indexOf('=');
		if (i >= 0) {
			settings.put(setting.substring(0, i).trim(), setting.substring(i + 1).trim());
			return setting.substring(i + 1).trim();
		}
		Object value = settings.get(setting.trim());
		return value == null ? "" : (String) value;
	}

	private boolean isSet(String name) {
		// Only "true" in any case counts; any other value is false.
		return "true".equalsIgnoreCase(getHeader(name));
	}

	public void reset() throws MessageException {
		// Cleared before the existence check, so a missing archive still leaves the lists empty.
		entries.clear();
		clearParts();
		File file = new File(preamble == null ? "" : preamble);
		if (!file.isFile()) {
			throw new MessageException(1, "The archive " + preamble + " does not exist.");
		}
		if (includeHeaders) {
			try {
				readEntries();
			} catch (IOException e) {
				throw new MessageException(e);
			}
		}
	}

	private void readEntries() throws IOException {
		entries.clear();
		ZipFile zip = new ZipFile(preamble);
		try {
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				entries.add(new ArchiveEntry(((ZipEntry) e.nextElement()).getName()));
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Extracts one entry; a name the archive lacks raises a ZipException.
	 */
	public void setMimeType(String name) throws IOException {
		ZipFile zip = new ZipFile(preamble);
		try {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				throw new ZipException("The entry " + name + " is not in " + preamble + ".");
			}
			OutputStream file = null;
			// A file is written only when WriteToFile is on and WriteToProgressEvent is off; a
			// directory entry gets none.
			if (isSet("WriteToFile") && !isSet("WriteToProgressEvent") && !entry.isDirectory()) {
				file = new FileOutputStream(extractTarget(name));
			}
			InputStream in = zip.getInputStream(entry);
			try {
				// A size of -1 (unknown) means no progress is sent, and Math.max keeps remaining
				// at 0.
				long size = entry.getSize();
				long done = 0;
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) > 0;) {
					done += n;
					if (file != null) {
						file.write(chunk, 0, n);
					}
					if (isSet("WriteToProgressEvent")) {
						byte[] data = new byte[n];
						System.arraycopy(chunk, 0, data, 0, n);
						// Each chunk is copied to its own array; with size 20000, a first
						// 8192-byte chunk reports 11808 remaining.
						sendData(data, name, size, (int) Math.max(0, size - done));
					}
					if (size > 0) {
						// 8192 of 20000 bytes gives 40.
						sendProgress((int) (done * 100 / size));
					}
				}
			} finally {
				in.close();
				if (file != null) {
					file.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private File extractTarget(String name) throws IOException {
		// An empty ExtractToPath means the archive's own folder.
		String folder = getHeader("ExtractToPath");
		if (folder.length() == 0) {
			folder = new File(preamble).getAbsoluteFile().getParent();
		}
		File target = new File(folder, name);
		// The canonical target must begin with the folder's canonical path plus a separator, so a
		// name such as "../x" raises ZipException.
		if (!target.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
			throw new ZipException("The entry " + name + " lies outside " + folder + ".");
		}
		// With overwriteFiles off, an existing file is refused.
		if (target.exists() && !overwriteFiles) {
			throw new ZipException("The file " + target + " exists already.");
		}
		// Creates the folders for nested entry names.
		target.getParentFile().mkdirs();
		return target;
	}

	protected void sendData(byte[] data, String name, long size, int remaining) {
		if (listener != null) {
			listener.notifyData(data, name, size, remaining);
		}
	}

	protected void sendProgress(int percentDone) {
		if (listener != null) {
			listener.notifyProgress(percentDone);
		}
	}

	/**
	 * Removes an entry from the archive; a name it lacks leaves the archive as it is.
	 */
	public void addHeader(String name) {
		try {
			ZipFile zip = new ZipFile(preamble);
			boolean present;
			try {
				// Checked first so that a missing name causes no rewrite.
				present = zip.getEntry(name) != null;
			} finally {
				zip.close();
			}
			if (present) {
				Vector removed = new Vector();
				removed.add(name);
				rewrite(removed, new Vector(), new Vector());
			}
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	public void clearParts() {
		partNames.clear();
		partStreams.clear();
	}

	public void addStreamPart(String name, InputStream data) {
		partNames.add(name);
		partStreams.add(data);
	}

	/**
	 * Writes the added parts into the archive; an entry of the same name is replaced.
	 */
	public void finish() {
		try {
			// Passing the names as removed drops any existing entry of the same name before the
			// new one is appended; finally clears the queue even when writing fails.
			rewrite(partNames, partNames, partStreams);
		} catch (IOException e) {
			throw new ArchiveException(e);
		} finally {
			clearParts();
		}
	}

	/**
	 * Copies the archive to a temporary file beside it without the removed names, appends the
	 * added parts, and then puts the copy in place of the archive.
	 */
	protected void rewrite(Vector removed, Vector names, Vector streams) throws IOException {
		// Made absolute so that getParentFile is not null for a bare file name.
		File archive = new File(preamble).getAbsoluteFile();
		// The temporary file sits in the archive's folder, so the move stays in one directory.
		File temp = File.createTempFile("zip", ".tmp", archive.getParentFile());
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
			try {
				// When the archive does not exist yet, the result holds only the added parts.
				if (archive.isFile()) {
					copyEntries(archive, removed, out);
				}
				byte[] chunk = new byte[8192];
				for (int i = 0; i < names.size(); i++) {
					out.putNextEntry(new ZipEntry((String) names.get(i)));
					InputStream in = (InputStream) streams.get(i);
					for (int n; (n = in.read(chunk)) > 0;) {
						out.write(chunk, 0, n);
					}
					out.closeEntry();
				}
			} finally {
				out.close();
			}
			Files.move(temp.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move this finds nothing to delete; after a failure it removes the
			// partial copy.
			temp.delete();
		}
		// Refreshes the entry list to match the new archive.
		if (includeHeaders) {
			readEntries();
		}
	}

	private void copyEntries(File archive, Vector removed, ZipOutputStream out) throws IOException {
		ZipFile zip = new ZipFile(archive);
		try {
			byte[] chunk = new byte[8192];
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				// Names are compared with equals, so the match is exact and case-sensitive.
				if (removed.contains(entry.getName())) {
					continue;
				}
				// Only the name, time and method are copied; for a deflated entry the output
				// stream works out the sizes and CRC itself.
				ZipEntry copy = new ZipEntry(entry.getName());
				copy.setTime(entry.getTime());
				copy.setMethod(entry.getMethod());
				// ZipOutputStream needs the size, compressed size and CRC of a STORED entry before
				// putNextEntry; for a stored entry the compressed size equals the size.
				if (entry.getMethod() == ZipEntry.STORED) {
					copy.setSize(entry.getSize());
					copy.setCompressedSize(entry.getSize());
					copy.setCrc(entry.getCrc());
				}
				out.putNextEntry(copy);
				InputStream in = zip.getInputStream(entry);
				try {
					for (int n; (n = in.read(chunk)) > 0;) {
						out.write(chunk, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			zip.close();
		}
	}
}
