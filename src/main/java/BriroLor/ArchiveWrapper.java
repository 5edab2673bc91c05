package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over TarArchive that turns each checked ArchiveException into an
 * UncheckedArchiveException and forwards archive events to an optional DataSink2.
 */
public class ArchiveWrapper implements ArchiveEventSink {
  private TarArchive archive = null;
  private DataSink2 listener = null;
  public ArchiveWrapper() {
    this(null);
  }
  /**
   * The wrapper passes itself twice to TarArchive, so the archive calls back into this object; the
   * listener may be null and every callback checks it.
   */
  public ArchiveWrapper(DataSink2 var_listener) {
    listener = var_listener;
    try {
      archive = new TarArchive(this, this);
      // Initialize the archive's defaults
      archive.initializing = true;
      archive.setGuiAvailable(Beans.isGuiAvailable());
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
    // This line runs whether or not the defaults succeeded; if the TarArchive constructor itself
    // threw, archive is still null and this line throws NullPointerException.
    archive.initializing = false;
  }
  public void setListener(DataSink2 var_listener) {
    listener = var_listener;
  }
  public String getBaseDir() {
    return archive.getBaseDir();
  }
  public void setBaseDir(String var_baseDir) {
    try {
      archive.setBaseDir(var_baseDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getTargetDir() {
    return archive.getTargetDir();
  }
  public void setTargetDir(String var_targetDir) {
    try {
      archive.setTargetDir(var_targetDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getTempDir() {
    return archive.getTempDir();
  }
  public void setTempDir(String var_tempDir) {
    try {
      archive.setTempDir(var_tempDir);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  /**
   * Removing an entry shifts every later entry down by one, so any index held by the caller is
   * stale afterwards.
   */
  public void removeEntry(int var_index) {
    archive.getEntries().removeElementAt(var_index);
  }
  public void clearEntries() {
    archive.getEntries().clear();
  }
  public void addNewEntry() {
    archive.getEntries().add(new TarEntry());
  }
  public void addEntry(String var_name) {
    archive.getEntries().add(new TarEntry(var_name));
  }
  public void addEntry(String var_lacalFile, String var_archiveName) {
    archive.getEntries().add(new TarEntry(var_lacalFile, var_archiveName));
  }
  public void addEntry(String var_archiveName, InputStream var_source) {
    archive.getEntries().add(new TarEntry(var_archiveName, var_source));
  }
  public int getEntryCount() {
    return archive.getEntries().size();
  }
  /**
   * All per-entry accessors index straight into the entry vector, so an index outside 0 to
   * getEntryCount()-1 throws ArrayIndexOutOfBoundsException, which is not wrapped.
   */
  public long getSize(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getSize();
  }
  public void setSize(int var_index, long var_size) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setSize(var_size);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getName(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getName();
  }
  public void setName(int var_index, String var_name) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setName(var_name);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public long getModTime(int var_index) {
    // Read-only here: there is no setter for the modification time or the mode.
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getModifiedTime();
  }
  public String getPath(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getPath();
  }
  public void setPath(int var_index, String var_path) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setPath(var_path);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public long getMode(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getMode();
  }
  public String getOwner(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getOwner();
  }
  public void setOwner(int var_index, String var_owner) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setOwner(var_owner);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getGroup(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getGroup();
  }
  public void setGroup(int var_index, String var_group) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setGroup(var_group);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public String getLinkName(int var_index) {
    return ((TarEntry)(archive.getEntries().elementAt(var_index))).getLinkName();
  }
  public void setLinkName(int var_index, String var_linkName) {
    try {
      ((TarEntry)(archive.getEntries().elementAt(var_index))).setLinkName(var_linkName);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isOverwrite() {
    return archive.isOverwrite();
  }
  public void setOverwrite(boolean var_overwrite) {
    try {
      archive.setOverwrite(var_overwrite);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isStrictNames() {
    return archive.isStrictNames();
  }
  public void setStrictNames(boolean var_strict) {
    try {
      archive.setStrictNames(var_strict);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public boolean isGzipped() {
    return archive.isGzipped();
  }
  public void setGzipped(boolean var_gzipped) {
    try {
      archive.setGzipped(var_gzipped);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void close() {
    try {
      archive.close();
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void appendFile(String var_sourceFile, String var_entryPath) {
    try {
      archive.appendFile(var_sourceFile, var_entryPath);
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
  public String resolveName(String var_name) {
    try {
      return archive.resolveName(var_name);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void deleteEntry(String var_entryName) {
    try {
      archive.deleteEntry(var_entryName);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void tempFileFor(String var_entryName) {
    try {
      archive.tempFileFor(var_entryName);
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
  public void extractTo(String var_targetDir) {
    try {
      archive.extractTo(var_targetDir);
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
  public void readFrom(InputStream var_source) {
    try {
      archive.readFrom(var_source);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }
  public void writeTo(OutputStream var_dest) {
    try {
      archive.writeTo(var_dest);
    }
    catch (ArchiveException e) {
      throw new UncheckedArchiveException(e);
    }
  }

  // Events forwarded to the listener
  public void onStatus(int var_index, boolean[] var_flags) {
    if (listener != null) {
      listener.writeFlags(var_index, var_flags);
    }
  }
  public void onCount(int var_index) {
    if (listener != null) {
      listener.writeCount(var_index);
    }
  }
  public void onEvent(String var_key, int var_index, int var_count,
      String var_label, boolean[] var_flags) {
    if (listener != null) {
      listener.writeCells(var_key, var_index, var_count, var_label, var_flags);
    }
  }
  public void onNames(String[] var_names, boolean[] var_flags) {
    if (listener != null) {
      listener.writeNames(var_names, var_flags);
    }
  }
  public void onDataReceived(byte[] var_data, String var_key, long var_offset,
      int var_count) {
    if (listener != null) {
      listener.writeBytes(var_data, var_key, var_offset, var_count);
    }
  }
}
