package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Base of the single-stream archive components: the archive file or stream, the output stream,
 * the busy state (0 idle, 1 done, 2 compressing, 3 extracting), progress counts and the events
 * sent to the progress monitor.
 */
public class ArchiveBase2 extends CryptoBase {
  public static final int BUFFER_SIZE = 16384;
  public static final int bufferSize = BUFFER_SIZE;
  public static final char SEPARATOR = File.separatorChar;
  public static final String PATH_SEPARATOR = File.separator;

  protected String archiveFileName = "";
  protected InputStream archiveStream = null;
  protected OutputStream outputStream = null;
  protected ProgressMonitor progressMonitor = null;
  protected int state = 0;
  protected long totalBytes = 0;
  protected long bytesProcessed = 0;
  protected boolean cancelled = false;
  protected boolean deleteOnCancel = false;
  protected boolean keepPermissions = false;
  protected boolean keepStreamOpen = false;
  protected boolean useListener = false;
  protected int compressionLevel = 4;
  private int progressEvent = 0;
  public boolean initializing = false;
  protected boolean guiAvailable = false;

  public ArchiveBase2(Object owner) {
    super(owner);
  }

  public boolean isBusy() {
    return state == 2 || state == 3;
  }

  protected boolean isReady() {
    return outputStream != null || archiveFileName.length() > 0;
  }

  protected void validateState() throws ArchiveException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
  }

  protected void throwError(int code, String message) throws ArchiveException {
    throw new ArchiveException(code, message);
  }

  protected void reportError(Exception e) throws ArchiveException {
    throw e instanceof ArchiveException ? (ArchiveException) e : new ArchiveException(e);
  }

  /**
   * Makes a local path use the platform's separator.
   */
  protected String normalizePath(String path) {
    return path == null ? "" : path.replace('/', SEPARATOR).replace('\\', SEPARATOR);
  }

  /**
   * Makes a name stored in an archive use '/', as archive formats do.
   */
  protected String expandPath(String name) {
    return name == null ? "" : name.replace('\\', '/');
  }

  /**
   * The name an output gets: the last part of the path, as gzip stores names.
   */
  protected String resolveOutputName(String path) {
    return new File(normalizePath(path)).getName();
  }

  public String getArchiveFile() {
    return archiveFileName;
  }

  public void setGuiAvailable(boolean value) {
    guiAvailable = value;
  }

  /** Leaves the current operation: idle, not cancelled, no counts. */
  public void resetArchive() throws ArchiveException {
    state = 0;
    cancelled = false;
    totalBytes = 0;
    bytesProcessed = 0;
  }

  /** The directory part of a path, with its trailing separator; "" when it has none. */
  protected String getDirectory(String path) {
    int end = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return end < 0 ? "" : path.substring(0, end + 1);
  }

  /** Creates the directory that outputs are written under, when it is missing. */
  protected void checkPath(String directory) throws ArchiveException {
    File dir = new File(normalizePath(directory));
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throwError(113, "Failed to create necessary directories.");
    }
  }

  public int getProgress() {
    return progressEvent;
  }

  /**
   * A value other than 0 sends the data itself with each progress event.
   */
  public void setProgressEvent(int value) {
    progressEvent = value;
  }

  private int percentDone() {
    return totalBytes > 0 ? (int) Math.min(100, bytesProcessed * 100 / totalBytes) : 0;
  }

  protected void notifyStart(int index, boolean[] cancel) {
    if (progressMonitor != null) {
      progressMonitor.onStatus(index, cancel);
    }
  }

  protected void notifyEnd(int index) {
    if (progressMonitor != null) {
      progressMonitor.onCount(index);
    }
  }

  protected void notifyProgress(int count) {
    reportFileProgress(null, count, archiveFileName, bytesProcessed);
  }

  protected void reportFileProgress(byte[] data, int count, String name, long bytes) {
    if (progressMonitor != null) {
      byte[] sent = null;
      if (progressEvent != 0 && data != null) {
        sent = new byte[Math.min(count, data.length)];
        System.arraycopy(data, 0, sent, 0, sent.length);
      }
      progressMonitor.onDataReceived(sent, name, bytes, percentDone());
    }
  }

  /** Lets an event sink change the name of an output file (names[0]) before it is overwritten. */
  protected void notifyOverwrite(String[] names) {
    if (progressMonitor instanceof ArchiveEventSink) {
      ((ArchiveEventSink) progressMonitor).onNames(names, new boolean[] { true });
    }
  }

  protected void warn(String message, int code, int index, String name) {
    if (progressMonitor != null) {
      progressMonitor.onEvent(message, code, index, name, new boolean[] { false });
    }
  }

  /**
   * Writes an extracted entry to the output stream when one is set, else to the target file.
   * Returns false when there is nowhere to write it.
   */
  protected boolean processFile(String target, String name, InputStream input, long size, int index)
      throws IOException {
    OutputStream output = outputStream;
    if (output == null) {
      if (target.length() == 0) {
        return false;
      }
      File parent = new File(target).getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      output = new FileOutputStream(target);
    }
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      int count;
      while (!cancelled && (count = input.read(buffer, 0, buffer.length)) > 0) {
        output.write(buffer, 0, count);
        bytesProcessed += count;
        reportFileProgress(buffer, count, name, bytesProcessed);
      }
    }
    finally {
      if (output != outputStream || !keepStreamOpen) {
        output.close();
      }
    }
    return true;
  }

  /**
   * Takes back what a cancelled write added to the archive file: the whole file when it was empty
   * or new before, else only the bytes past keptLength.
   */
  protected void discardCancelledWrite(long keptLength) throws IOException {
    if (keptLength == 0) {
      (new File(archiveFileName)).delete();
      return;
    }
    RandomAccessFile archive = new RandomAccessFile(archiveFileName, "rw");
    archive.setLength(keptLength);
    archive.close();
  }

  /**
   * Ends work on the current archive; the next operation works on the named archive file.
   */
  public void closeArchive(String fileName) throws ArchiveException {
    validateState();
    archiveFileName = fileName == null ? "" : normalizePath(fileName);
    state = 0;
  }

  protected String processConfig(ArchiveOption option) throws ArchiveException {
    return handleOption(option);
  }

  protected String handleOption(ArchiveOption option) throws ArchiveException {
    return super.processConfig(option);
  }
}
