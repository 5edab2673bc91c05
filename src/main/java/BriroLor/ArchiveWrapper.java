/*
 * Wraps a TarArchive so that callers never handle ArchiveException. Each archive or entry call
 * that declares it rethrows it as UncheckedArchiveException, while getters pass straight through.
 * The wrapper is an ArchiveEventSink and relays each archive callback to an optional DataSink2
 * listener. Entries are addressed by their position in archive.getEntries(), and each per-entry
 * accessor casts the element at that position to TarEntry. The constructor applies default
 * settings before any other call can be made.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over TarArchive that turns each checked ArchiveException into an
 * UncheckedArchiveException and forwards archive events to an optional DataSink2.
 */
public class ArchiveWrapper implements ArchiveEventSink {
  /**
   * Created once in the constructor and never replaced; every public method except setListener and
   * the event callbacks delegates to it.
   */
  private TarArchive archive = null;
  /**
   * May be null, set by the no-argument constructor or by setListener(null); each event callback
   * checks it and drops the event when it is null.
   */
  private DataSink2 listener = null;
  public ArchiveWrapper() {
    // Starts with no listener, so archive events are dropped until setListener supplies one.
    this(null);
  }
  public ArchiveWrapper(DataSink2 sink) {
    listener = sink;
    try {
      // This wrapper is passed for both constructor parameters.
      archive = new TarArchive(this, this);
      // Initialize the archive's defaults
      archive.initializing = true;
      // initializing stays true only while these defaults are applied. Beans.isGuiAvailable()
      // tells whether the Java Beans runtime assumes a GUI is present, and that answer is handed
      // to the archive.
      archive.setGuiAvailable(Beans.isGuiAvailable());
      // A new wrapper starts with empty base, target and temp directories, overwrite on, strict
      // names on and gzip off; the public setters can change each of these later.
      archive.setBaseDir("");
      archive.setTargetDir("");
      archive.setTempDir("");
      archive.setOverwrite(true);
      archive.setStrictNames(true);
      archive.setGzipped(false);
    }
    catch (ArchiveException e) {
      // Ignore
    }
    // This line runs after the try block in both outcomes, so the flag is cleared even when a
    // default setter threw. Such an ArchiveException skips the remaining defaults and is not
    // reported.
    archive.initializing = false;
  }
  /**
   * Replaces the sink used by the event callbacks at any time; passing null stops forwarding.
   */
  public void setListener(DataSink2 sink) {
    listener = sink;
  }
  public String getBaseDir() {
    return archive.getBaseDir();
  }
  /**
   * Setters wrap any ArchiveException in UncheckedArchiveException, so callers need no throws
   * clause; getters such as getBaseDir call through without a try block.
   */
  public void setBaseDir(String baseDir) {
    try {
      archive.setBaseDir(baseDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getTargetDir() {
    return archive.getTargetDir();
  }
  public void setTargetDir(String targetDir) {
    try {
      archive.setTargetDir(targetDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getTempDir() {
    return archive.getTempDir();
  }
  public void setTempDir(String tempDir) {
    try {
      archive.setTempDir(tempDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  /**
   * Indices are positions in archive.getEntries(). Removing or clearing entries changes which
   * entry a later index-based call reaches.
   */
  public void removeEntry(int index) {
    archive.getEntries().removeElementAt(index);
  }
  public void clearEntries() {
    archive.getEntries().clear();
  }
  /**
   * Each add method here puts a TarEntry into the list, built from nothing, a name, a local file
   * with its archive name, or a stream. The per-entry accessors below rely on this because they
   * cast every element to TarEntry.
   */
  public void addNewEntry() {
    archive.getEntries().add(new TarEntry());
  }
  public void addEntry(String name) {
    archive.getEntries().add(new TarEntry(name));
  }
  public void addEntry(String localFile, String archiveName) {
    archive.getEntries().add(new TarEntry(localFile, archiveName));
  }
  public void addEntry(String archiveName, InputStream source) {
    archive.getEntries().add(new TarEntry(archiveName, source));
  }
  public int getEntryCount() {
    return archive.getEntries().size();
  }
  /**
   * Every per-entry getter reads the element at index and casts it to TarEntry before reading the
   * field; the matching setter does the same and wraps TarEntry's ArchiveException.
   */
  public long getSize(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getSize();
  }
  public void setSize(int index, long size) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setSize(size);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getName(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getName();
  }
  public void setName(int index, String name) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setName(name);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  /**
   * The value comes from TarEntry.getModifiedTime. This wrapper offers no setter for the
   * modification time or for the mode.
   */
  public long getModTime(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getModifiedTime();
  }
  public String getPath(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getPath();
  }
  public void setPath(int index, String path) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setPath(path);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public long getMode(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getMode();
  }
  public String getOwner(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getOwner();
  }
  public void setOwner(int index, String owner) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setOwner(owner);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getGroup(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getGroup();
  }
  public void setGroup(int index, String group) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setGroup(group);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getLinkName(int index) {
    return ((TarEntry)(archive.getEntries().elementAt(index))).getLinkName();
  }
  public void setLinkName(int index, String linkName) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(index))).setLinkName(linkName);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isOverwrite() {
    return archive.isOverwrite();
  }
  public void setOverwrite(boolean overwrite) {
    try {
      archive.setOverwrite(overwrite);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isStrictNames() {
    return archive.isStrictNames();
  }
  public void setStrictNames(boolean strict) {
    try {
      archive.setStrictNames(strict);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isGzipped() {
    return archive.isGzipped();
  }
  public void setGzipped(boolean gzipped) {
    try {
      archive.setGzipped(gzipped);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  /**
   * close and the operations after it only delegate to the archive of the same name. Their
   * failures reach the caller as UncheckedArchiveException, wrapping the original exception.
   */
  public void close() {
    try {
      archive.close();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void appendFile(String sourceFile, String entryPath) {
    try {
      archive.appendFile(sourceFile, entryPath);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void extractAll() {
    try {
      archive.extractAll();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String resolveName(String name) {
    try {
      return archive.resolveName(name);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void deleteEntry(String entryName) {
    try {
      archive.deleteEntry(entryName);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void tempFileFor(String entryName) {
    try {
      archive.tempFileFor(entryName);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void rebuildIndex() {
    try {
      archive.rebuildIndex();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void extractTo(String targetDir) {
    try {
      archive.extractTo(targetDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void validate() {
    try {
      archive.validate();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void readArchive() {
    try {
      archive.readArchive();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void readFrom(InputStream source) {
    try {
      archive.readFrom(source);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void writeTo(OutputStream dest) {
    try {
      archive.writeTo(dest);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }

  // Events forwarded to the listener
  public void onStatus(int index, boolean[] flags) {
    // Each callback passes its arguments unchanged to the matching DataSink2 write method, and
    // does nothing while no listener is set.
    if (listener != null) {
      listener.writeFlags(index, flags);
    }
  }
  public void onCount(int index) {
    if (listener != null) {
      listener.writeCount(index);
    }
  }
  public void onEvent(String key, int index, int count,
      String label, boolean[] flags) {
    if (listener != null) {
      listener.writeCells(key, index, count, label, flags);
    }
  }
  public void onNames(String[] names, boolean[] flags) {
    if (listener != null) {
      listener.writeNames(names, flags);
    }
  }
  public void onDataReceived(byte[] data, String key, long offset,
      int count) {
    if (listener != null) {
      listener.writeBytes(data, key, offset, count);
    }
  }
}
