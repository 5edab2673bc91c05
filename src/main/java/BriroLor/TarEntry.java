package BriroLor;

import java.io.InputStream;

/**
 * One entry of a tar archive: its name in the archive (directory and file name), the local file or
 * stream it is written from, its size, modification time, mode field (eight octal ASCII bytes as
 * in the header), owner, group and link targets.
 */
public class TarEntry {
  private String directory = "";
  private String fileName = "";
  private String path = "";
  private InputStream inputStream = null;
  private long size = 0;
  private long compressedSize = 0;
  private long lastModified = 0;
  private int attributes = 0;
  private byte[] extraBytes = null;
  private String symlinkTarget = "";
  private String hardlinkTarget = "";
  private String owner = "";
  private String group = "";

  public TarEntry() {
  }

  /** A local file, stored under its own path. */
  public TarEntry(String path) {
    // The archive name is the local path itself.
    this(path, path);
  }

  public TarEntry(String path, String name) {
    this.path = path;
    setName(name);
  }

  /** An entry whose data is read from a stream. */
  public TarEntry(String name, InputStream source) {
    setName(name);
    inputStream = source;
  }

  /** The name in the archive, with '/' between its parts. */
  public String getName() {
    return directory + fileName;
  }

  public void setName(String name) {
    // Null becomes "" and backslashes become '/', so "a\\b.txt" splits into directory "a/" and
    // name "b.txt".
    name = name == null ? "" : name.replace('\\', '/');
    // Searching from length - 2 skips a trailing '/': "a/b/" splits into "a/" and "b/". For "" or
    // a one-character name, the search gives -1 and the directory is "".
    int end = name.lastIndexOf('/', name.length() - 2);
    directory = name.substring(0, end + 1);
    fileName = name.substring(end + 1);
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** The local file the entry is written from; "" for a stream or a read entry. */
  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    // Null is stored as "", so path.length() in getEntryPath never meets null.
    this.path = path == null ? "" : path;
  }

  /** The local file when one is set, else the archive name: where the entry is read or extracted to. */
  public String getEntryPath() {
    // An empty path falls back to the archive name.
    return path.length() > 0 ? path : getName();
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setCompressedSize(long compressedSize) {
    this.compressedSize = compressedSize;
  }

  public long getModifiedTime() {
    return lastModified;
  }

  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public void setAttributes(int attributes) {
    this.attributes = attributes;
  }

  public void setExtraBytes(byte[] extraBytes) {
    this.extraBytes = extraBytes;
  }

  /** The mode field to write, or null for the default. */
  public byte[] getPermissionBytes() {
    return extraBytes;
  }

  /** The octal digits of the mode field, as chmod takes them. */
  public String getPermissionString() {
    if (extraBytes == null) {
      return "";
    }
    StringBuffer digits = new StringBuffer();
    for (int i = 0; i < extraBytes.length; i++) {
      // Only octal digits count, so NUL or space padding is dropped: "0000644" plus a NUL gives
      // "0000644".
      if (extraBytes[i] >= '0' && extraBytes[i] <= '7') {
        digits.append((char) extraBytes[i]);
      }
    }
    return digits.toString();
  }

  public long getMode() {
    String digits = getPermissionString();
    // No digits gives mode 0; "0000644" parses as 420.
    return digits.length() == 0 ? 0 : Long.parseLong(digits, 8);
  }

  public String getSymlinkTarget() {
    return symlinkTarget;
  }

  public void setSymlinkTarget(String target) {
    // Null is stored as "", as the link getters expect.
    symlinkTarget = target == null ? "" : target;
  }

  public String getHardlinkTarget() {
    return hardlinkTarget;
  }

  public void setHardlinkTarget(String target) {
    hardlinkTarget = target == null ? "" : target;
  }

  /** The target of a symbolic link, else of a hard link. */
  public String getLinkName() {
    // A set symlink target wins over a hard link target.
    return symlinkTarget.length() > 0 ? symlinkTarget : hardlinkTarget;
  }

  public void setLinkName(String linkName) {
    // Sets only the symlink target.
    setSymlinkTarget(linkName);
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }
}
