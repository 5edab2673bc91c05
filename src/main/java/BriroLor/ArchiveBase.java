package BriroLor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base of the multi-entry archive components: the entry list, which entries are written, the
 * directories (base, target, temporary), name matching with '*' and '?', and the extraction run
 * that calls the format's own readArchive, openForWrite, extractEntry and cleanup.
 */
public abstract class ArchiveBase extends ArchiveBase2 {
  protected Vector tarEntries = new Vector();
  protected boolean[] selected = new boolean[0];
  protected String extractDir = "";
  protected String excludePath = "";
  protected boolean ownsStream = false;
  protected boolean progressEnabled = false;
  protected boolean validateArchiveFile = false;
  private String baseDir = "";
  private String tempDir = "";
  private boolean overwrite = true;
  private boolean strictNames = true;
  private boolean validating = false;

  public ArchiveBase(Object owner) {
    super(owner);
  }

  public abstract void readArchive() throws ArchiveException;

  public abstract void extractAll() throws ArchiveException;

  protected abstract void openForWrite() throws ArchiveException, IOException;

  protected abstract void extractEntry(int index) throws ArchiveException;

  protected abstract void cleanup() throws IOException;

  /** Stops the running operation at its next block. */
  public void close() throws ArchiveException {
    cancelled = true;
  }

  private void checkIdle() {
    // While initializing, directories can be set without the busy check.
    if (!initializing) {
      validateState();
    }
  }

  public String getBaseDir() {
    return baseDir;
  }

  public void setBaseDir(String dir) {
    checkIdle();
    baseDir = withSeparator(dir);
  }

  public String getTargetDir() {
    return extractDir;
  }

  public void setTargetDir(String dir) {
    checkIdle();
    extractDir = withSeparator(dir);
  }

  public String getTempDir() {
    return tempDir;
  }

  public void setTempDir(String dir) {
    checkIdle();
    tempDir = withSeparator(dir);
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean value) {
    overwrite = value;
  }

  /** Whether names are matched case-sensitively. */
  public boolean isStrictNames() {
    return strictNames;
  }

  public void setStrictNames(boolean value) {
    strictNames = value;
  }

  public boolean getProgressEvents() {
    return progressEnabled;
  }

  /** With progress events on, each event carries the data written. */
  public void setProgressEvents(boolean value) {
    progressEnabled = value;
    setProgressEvent(value ? 1 : 0);
  }

  private String withSeparator(String dir) {
    String path = normalizePath(dir);
    // "" stays "", meaning no directory. Otherwise a separator is added once, so "out" becomes
    // "out" plus the platform separator.
    return path.length() == 0 || path.endsWith(PATH_SEPARATOR) ? path : path + PATH_SEPARATOR;
  }

  /** The last part of a name: the file name, or "" for a directory name ending in '/'. */
  protected String baseName(String name) {
    // With no separator, lastIndexOf gives -1 and the whole name is returned. For example
    // "a/b\c.txt" gives "c.txt".
    return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
  }

  protected boolean isDirectoryPath(String path) {
    return new File(path).isDirectory();
  }

  /** Whether a name matches a mask with '*' (any run) and '?' (one character); "" matches nothing. */
  protected boolean matchesPattern(String name, String mask, boolean caseSensitive) {
    if (mask == null || mask.length() == 0) {
      return false;
    }
    if (!caseSensitive) {
      name = name.toLowerCase();
      mask = mask.toLowerCase();
    }
    return matchesFrom(name.replace('\\', '/'), 0, mask.replace('\\', '/'), 0);
  }

  private boolean matchesFrom(String name, int at, String mask, int from) {
    if (from == mask.length()) {
      return at == name.length();
    }
    char c = mask.charAt(from);
    // '*' tries every remaining length, from the empty run to the rest of the name, before giving
    // up.
    if (c == '*') {
      for (int i = at; i <= name.length(); i++) {
        if (matchesFrom(name, i, mask, from + 1)) {
          return true;
        }
      }
      return false;
    }
    // '?' needs exactly one character, so a used-up name fails here.
    return at < name.length() && (c == '?' || c == name.charAt(at)) && matchesFrom(name, at + 1, mask, from + 1);
  }

  /** An entry is left out when its name matches the exclude mask. */
  protected boolean isExcluded(String name, int index) {
    // With the default "" exclude mask, nothing is excluded.
    return matchesPattern(name, excludePath, strictNames);
  }

  /**
   * Before writing: there must be somewhere to write to; marks every entry as written. False when
   * there are no entries.
   */
  protected boolean needsRewrite() {
    if (!isReady()) {
      throwError(119, "A valid archive stream or filename must be specified.");
    }
    // selected is rebuilt to the current entry count each time, so it never lags behind
    // tarEntries.
    selected = new boolean[tarEntries.size()];
    java.util.Arrays.fill(selected, true);
    return tarEntries.size() > 0;
  }

  /** Leaves a cancelled run, so the next operation starts clean. */
  protected void notifyFinished() {
    resetArchive();
  }

  /** Lets other threads run; interrupting the working thread cancels the operation. */
  protected void pollProgress(int timeout) throws ArchiveException {
    // Thread.interrupted clears the interrupt flag, so one interrupt cancels once.
    if (Thread.interrupted()) {
      cancelled = true;
    } else {
      Thread.yield();
    }
  }

  /** The local file an entry name is extracted to. */
  public String resolveName(String name) {
    return normalizePath(extractDir + name);
  }

  public void readFrom(InputStream source) {
    archiveStream = source;
    readArchive();
  }

  /** Writes the archive of the current entries to a stream. */
  public void writeTo(OutputStream destination) {
    outputStream = destination;
    extractAll();
  }

  /** Reads the entry list again from the archive. */
  public void rebuildIndex() {
    resetArchive();
    readArchive();
  }

  public void extractTo(String dir) {
    extractMatching(withSeparator(dir), "*");
  }

  /** Extracts the entries whose names match into the temporary directory. */
  public void tempFileFor(String name) {
    // With no temporary directory set, the JVM's java.io.tmpdir is used.
    extractMatching(tempDir.length() > 0 ? tempDir : withSeparator(System.getProperty("java.io.tmpdir")), name);
  }

  /** Reads every entry's data through without writing it, so a damaged archive raises an error. */
  public void validate() {
    validating = true;
    try {
      extractMatching(extractDir, "*");
    } finally {
      validating = false;
    }
  }

  private void extractMatching(String dir, String mask) {
    validateState();
    // extractDir is swapped for the run, so resolveName uses the run's directory. It is restored
    // in finally even when the run fails.
    String previous = extractDir;
    extractDir = dir;
    cancelled = false;
    try {
      // State 1 means the entry list is already read. Any other state reads the archive first.
      if (state != 1) {
        readArchive();
      }
      openForWrite();
      // State 3 makes isBusy true, so setters and other runs fail with 125 until finally sets it
      // back to 0.
      state = 3;
      for (int i = 0; i < tarEntries.size() && !cancelled; i++) {
        String name = ((TarEntry) tarEntries.elementAt(i)).getName();
        if (!matchesPattern(name, mask, strictNames) || isExcluded(name, i)) {
          continue;
        }
        // A listener sets cancel[0] to skip only this entry; the run goes on with the next one.
        boolean[] cancel = { false };
        notifyStart(i, cancel);
        if (!cancel[0]) {
          extractEntry(i);
          notifyEnd(i);
        }
        // This is checked after each entry, so an interrupt stops the run before the next entry
        // starts.
        pollProgress(0);
      }
      cleanup();
    } catch (IOException e) {
      reportError(e);
    } finally {
      extractDir = previous;
      state = 0;
    }
  }

  /** Writes one entry's data to the target directory (or the output stream), keeping its time. */
  protected void extractStream(String path, String name, InputStream input, long modified, int index) {
    String target = resolveName(path);
    try {
      // When validating, the data is read to the end and discarded, so only a read error can fail
      // it.
      if (validating) {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (input.read(buffer, 0, buffer.length) > 0) {
        }
        return;
      }
      if (outputStream == null && !overwrite && new File(target).exists()) {
        String[] names = { target };
        notifyOverwrite(names);
        // If the sink leaves the name unchanged, the existing file is kept and this entry is
        // skipped.
        if (names[0].equals(target)) {
          return;
        }
        target = names[0];
      }
      // The time is set only on a file written here, and only when the entry records one (modified
      // > 0).
      if (processFile(target, name, input, 0, index) && outputStream == null && modified > 0) {
        new File(target).setLastModified(modified);
      }
    } catch (IOException e) {
      reportError(e);
    }
  }
}
