/*
 * encode checks local files and adds their paths to the pending queue, and flush turns each one
 * into stored bytes on a worker pool through prepare. flush then hands them all to write, retrying
 * up to maxRetries times, and only then empties the queue and reports each file. decode turns the
 * mask into a regex and lets readEntries collect the matching names and bytes. It then places each
 * entry under the root through resolve and decrypts and inflates it when a password is set.
 * Settings live as strings in one table that transform reads and changes. checkIdle blocks path
 * and passphrase changes while files wait, and the closed flag blocks all work until reset.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * One archive file and the work on it. Its format follows its suffix: .gz (a gzip member a file),
 * .bz2 (one bzip2 stream, which keeps no name) or else zip; the compression level is gzip's and
 * bzip2's. encode queues local files, flush writes them into the archive, decode extracts entries
 * under the root directory. With a password each file's bytes are deflated and AES-encrypted as zip
 * AES stores entry data (salt, verifier, data, authentication code). Failures go to
 * notifyProgress(code, text), each file queued, written or extracted to
 * notifyStatus(status, index, name).
 */
class ArchiveEngine implements StoreInterface {
  /**
   * Format codes that getMode derives from the archive's suffix; zip is the fallback for any other
   * suffix.
   */
  public static final int MODE_ZIP = 0;
  public static final int MODE_GZIP = 1;
  public static final int MODE_BZIP2 = 2;

  /**
   * Status codes passed to notifyStatus: a file queued by encode, written by flush, or extracted
   * by decode.
   */
  public static final int STATUS_QUEUED = 1;
  public static final int STATUS_WRITTEN = 2;
  public static final int STATUS_EXTRACTED = 3;

  /**
   * Strength code given to both ZipAesOutputStream and AesInputStream2, so encrypt and decrypt
   * agree.
   */
  private static final int AES_256 = 3;
  /** The settings transform reads and changes. */
  private static final String[] SETTINGS = { "BufferSize", "Encoding", "TempPath", "Root", "KeyFile", "Threads",
      "Title", "Author", "Label", "Description" };

  /** While set, no events are sent. */
  public boolean suppressEvents = false;

  /**
   * Receives notifyProgress(code, text) for failed writes; when null, sendError sends nothing.
   */
  private ConfigInterface errorEvents;
  /**
   * Receives notifyStatus for each queued, written or extracted file; null turns those events off.
   */
  private ConfigInterface statusEvents;
  /**
   * Setting name to string value; the constructor gives every name in SETTINGS an entry, so
   * setting() returns a string for each listed name.
   */
  private Hashtable settings = new Hashtable();
  /**
   * Local paths queued by encode and not yet written; flush, reset and close replace it with a new
   * Vector rather than clearing it.
   */
  private Vector pending = new Vector();
  /**
   * The archive path as given, possibly relative; file() resolves it each time it is used.
   */
  private String path = "";
  /**
   * Takes precedence over the key file when it is not empty.
   */
  private String passphrase = "";
  /**
   * Kept within 0 to 9 by setCompressionLevel; used for gzip members, bzip2 and the raw deflate
   * done before encryption.
   */
  private int compressionLevel = 4;
  /**
   * Extra attempts flush makes after a failed write; 0 means a single attempt.
   */
  private int maxRetries = 0;
  private boolean guiAvailable = false;
  /**
   * Set by close; checkOpen then refuses work until reset clears it.
   */
  private boolean closed = false;
  /**
   * The buffer notifyData appends to; readEntries puts a fresh one in place before each entry, so
   * it must be set before any data arrives.
   */
  private ByteArrayOutputStream extracted = null;

  public ArchiveEngine(ConfigInterface errorEvents, ConfigInterface statusEvents) throws CryptoException {
    this.errorEvents = errorEvents;
    this.statusEvents = statusEvents;
    // 16384 from ArchiveBase2.BUFFER_SIZE, kept as text like every setting.
    settings.put("BufferSize", String.valueOf(ArchiveBase2.BUFFER_SIZE));
    settings.put("Encoding", "UTF-8");
    settings.put("TempPath", System.getProperty("java.io.tmpdir"));
    settings.put("Threads", "1");
    for (int i = 0; i < SETTINGS.length; i++) {
      // Only names without a default get the empty value; the four set above keep theirs.
      if (!settings.containsKey(SETTINGS[i])) {
        settings.put(SETTINGS[i], "");
      }
    }
  }

  public void setGuiAvailable(boolean guiAvailable) {
    this.guiAvailable = guiAvailable;
  }

  private String setting(String name) {
    return (String) settings.get(name);
  }

  /**
   * Called first by encode, flush, decode, close, the numeric setters and checkIdle.
   */
  private void checkOpen() throws CryptoException {
    if (closed) {
      throw new CryptoException(101, "The archive engine is closed.");
    }
  }

  /**
   * Path and passphrase may not change while files wait, because flush reads both at write time
   * and would send the queued files to another archive or key.
   */
  private void checkIdle() throws CryptoException {
    checkOpen();
    if (!pending.isEmpty()) {
      throw new CryptoException(102, "Files are waiting to be written to " + path + ".");
    }
  }

  // Settings and values the archive file gives.

  public int getBufferSize() {
    // transform only accepts 1 to 7 digits with no leading zero, so a value set there always
    // parses to a positive int.
    return Integer.parseInt(setting("BufferSize"));
  }

  public int getThreads() {
    // Size of the flush worker pool, from 1 to 9999999.
    return Integer.parseInt(setting("Threads"));
  }

  public String getEncoding() {
    // Charset name used for the password bytes and for reading the key file.
    return setting("Encoding");
  }

  public String getTempPath() {
    // Directory for the temporary file in which write builds gzip and bzip2 archives.
    return setting("TempPath");
  }

  /** The file the archive is rebuilt in before it takes the archive's place. */
  public String getTempName() {
    // For archive data.gz this gives data.gz.tmp.
    return getName() + ".tmp";
  }

  public String getKeyFile() {
    return setting("KeyFile");
  }

  /**
   * A relative key file name is taken from the archive's directory, not the working directory:
   * archive /a/x.zip with KeyFile k.txt gives /a/k.txt.
   */
  public String getKeyPath() {
    String keyFile = getKeyFile();
    if (keyFile.length() == 0) {
      return "";
    }
    File file = new File(keyFile);
    return (file.isAbsolute() ? file : new File(getParent(), keyFile)).getPath();
  }

  public String getTitle() {
    return setting("Title");
  }

  public String getAuthor() {
    return setting("Author");
  }

  public String getLabel() {
    return setting("Label");
  }

  /** Written as the comment of each gzip member. */
  public String getDescription() {
    return setting("Description");
  }

  public String getPath() {
    return path;
  }

  public void setFilePath(String path) throws CryptoException {
    checkIdle();
    // null becomes "", so getPath never returns null.
    this.path = path == null ? "" : path;
  }

  private File file() {
    // Made absolute so getName and getParent also work for relative paths; an empty path resolves
    // to the working directory.
    return new File(path).getAbsoluteFile();
  }

  public String getName() {
    return file().getName();
  }

  public String getParent() {
    // null when the absolute path has no parent, such as a filesystem root.
    return file().getParent();
  }

  /** The directory entries are extracted under: the Root setting, else the archive's directory. */
  public String getRoot() {
    return setting("Root").length() > 0 ? setting("Root") : getParent();
  }

  public String getCanonicalPath() {
    try {
      // Falls back to the absolute, non-canonical path when resolving it throws.
      return file().getCanonicalPath();
    } catch (IOException e) {
      return file().getPath();
    }
  }

  public boolean isHidden() {
    return file().isHidden();
  }

  public boolean isReadOnly() {
    // A missing file is not read-only, so a new archive can still be created.
    return file().exists() && !file().canWrite();
  }

  public String getOwner() {
    // Every failure, including a missing file, yields an empty owner.
    try {
      return Files.getOwner(file().toPath()).getName();
    } catch (Exception e) {
      return "";
    }
  }

  public String getGroup() {
    try {
      // Reads POSIX attributes only; on other filesystems the exception is caught and the group is
      // empty.
      return Files.readAttributes(file().toPath(), PosixFileAttributes.class).group().getName();
    } catch (Exception e) {
      return "";
    }
  }

  /** The extension of the archive's name, with its dot. */
  public String getSuffix() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    // dot > 0 gives a name such as .hidden no suffix; report.tar.gz gives .gz.
    return dot > 0 ? name.substring(dot) : "";
  }

  /** The archive's name without its suffix; a bzip2 file's one entry takes this name. */
  public String getPrefix() {
    String name = getName();
    // report.tar.gz gives report.tar.
    return name.substring(0, name.length() - getSuffix().length());
  }

  public int getMode() {
    // Case-insensitive, so .GZ also selects gzip; a name with no suffix is zip.
    String suffix = getSuffix().toLowerCase();
    return suffix.equals(".gz") ? MODE_GZIP : suffix.equals(".bz2") ? MODE_BZIP2 : MODE_ZIP;
  }

  /** Whether the file holds data in the format of its suffix. */
  public boolean isCompressed() {
    // A missing or short file leaves zero bytes in start, and zeros match none of the three
    // signatures, so the result is false.
    byte[] start = readStart(4);
    int mode = getMode();
    if (mode == MODE_GZIP) {
      // The gzip magic bytes 1f 8b.
      return (start[0] & 0xff) == 0x1f && (start[1] & 0xff) == 0x8b;
    }
    if (mode == MODE_BZIP2) {
      // A bzip2 stream starts with "BZh".
      return start[0] == 'B' && start[1] == 'Z' && start[2] == 'h';
    }
    // The zip local file header signature: PK, 3, 4.
    return start[0] == 'P' && start[1] == 'K' && start[2] == 3 && start[3] == 4;
  }

  /**
   * Read errors are swallowed, and a single read may return fewer bytes than asked, leaving the
   * rest zero.
   */
  private byte[] readStart(int count) {
    byte[] start = new byte[count];
    try {
      InputStream in = new FileInputStream(file());
      try {
        in.read(start);
      } finally {
        in.close();
      }
    } catch (IOException e) {
    }
    return start;
  }

  /** The version a zip reader needs for the first entry; the other formats record none. */
  public String getVersion() {
    if (getMode() != MODE_ZIP || !isCompressed()) {
      return "";
    }
    byte[] start = readStart(6);
    // Bytes 4 and 5 of the zip local header hold the version needed to extract, low byte first.
    int version = (start[4] & 0xff) | (start[5] & 0xff) << 8;
    // A value of 20 gives "2.0", 45 gives "4.5".
    return version / 10 + "." + version % 10;
  }

  /** The name in the archive's first header. */
  public String getHeader() {
    return describe(true);
  }

  /** The archive's comment: the zip comment, or the first gzip member's. */
  public String getFooter() {
    return describe(false);
  }

  /**
   * Returns "" for bzip2, which keeps no name or comment, for a file not in its suffix's format,
   * and on any exception.
   */
  private String describe(boolean header) {
    if (!isCompressed()) {
      return "";
    }
    try {
      if (getMode() == MODE_GZIP) {
        // Only the first gzip member's header is read.
        ArchiveReader reader = new ArchiveReader(new FileInputStream(file()));
        try {
          reader.open();
          return header ? reader.getEntryName() : reader.getFileComment();
        } finally {
          reader.close();
        }
      }
      if (getMode() == MODE_ZIP) {
        ZipFile zip = new ZipFile(file());
        try {
          if (!header) {
            return zip.getComment() == null ? "" : zip.getComment();
          }
          // Each entries() call starts a new enumeration, so nextElement gives the first entry.
          return zip.entries().hasMoreElements() ? zip.entries().nextElement().getName() : "";
        } finally {
          zip.close();
        }
      }
    } catch (Exception e) {
    }
    return "";
  }

  // Password and compression.

  public String getPassphrase() {
    return passphrase;
  }

  public void setPassphrase(String passphrase) throws CryptoException {
    checkIdle();
    this.passphrase = passphrase == null ? "" : passphrase;
  }

  /** The passphrase, else the first line of the key file; "" when there is neither. */
  public String getPassword() {
    try {
      // A key file that cannot be read yields "" here; flush and decode call readPassword directly
      // so they see the error.
      return readPassword();
    } catch (CryptoException e) {
      return "";
    }
  }

  private String readPassword() throws CryptoException {
    // The key file is read only when no passphrase is set and a key file is named.
    if (passphrase.length() > 0 || getKeyFile().length() == 0) {
      return passphrase;
    }
    try {
      String text = new String(Files.readAllBytes(new File(getKeyPath()).toPath()), getEncoding());
      int end = text.indexOf('\n');
      // Only the first line counts, trimmed, so "secret\r\nmore" gives "secret".
      return (end < 0 ? text : text.substring(0, end)).trim();
    } catch (IOException e) {
      throw new CryptoException(e, 103, "The key file " + getKeyPath() + " cannot be read.");
    }
  }

  public boolean isEncrypted() {
    // A key file that cannot be read counts as not encrypted.
    return getPassword().length() > 0;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int level) throws CryptoException {
    checkOpen();
    if (level < 0 || level > 9) {
      throw new CryptoException(104, "The compression level must be from 0 to 9.");
    }
    compressionLevel = level;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  /** How often a failed write of the archive is tried again. */
  public void setMaxRetries(int maxRetries) throws CryptoException {
    checkOpen();
    if (maxRetries < 0) {
      throw new CryptoException(104, "The number of retries cannot be negative.");
    }
    this.maxRetries = maxRetries;
  }

  /** True while no queued file waits to be written. */
  public boolean isSynchronized() {
    return pending.isEmpty();
  }

  /**
   * "Name=value" changes a setting, a bare "Name" reads it; the setting's value is returned.
   */
  public String transform(String command) throws CryptoException {
    // Text before the first '=' is the name and the rest the value, both trimmed: " Threads = 4 "
    // sets Threads to "4"; names match case-insensitively but are stored under their listed
    // spelling.
    int equals = command.indexOf('=');
    String name = (equals < 0 ? command : command.substring(0, equals)).trim();
    for (int i = 0; i < SETTINGS.length; i++) {
      if (SETTINGS[i].equalsIgnoreCase(name)) {
        if (equals >= 0) {
          String value = command.substring(equals + 1).trim();
          // BufferSize and Threads must be 1 to 9999999 with no sign or leading zero, so
          // getBufferSize and getThreads always parse.
          if ((name.equalsIgnoreCase("BufferSize") || name.equalsIgnoreCase("Threads")) && !value.matches("[1-9][0-9]{0,6}")) {
            throw new CryptoException(104, name + " must be a positive number.");
          }
          settings.put(SETTINGS[i], value);
        }
        // After a change, the new value is returned.
        return setting(SETTINGS[i]);
      }
    }
    throw new CryptoException(105, "Unknown setting \"" + name + "\".");
  }

  /**
   * The local path an entry is extracted to, under the root directory.
   */
  public String resolve(String ref) throws CryptoException {
    try {
      // Both root and target are canonical, so ".." segments and symbolic links are resolved
      // before the prefix test.
      File root = new File(getRoot()).getCanonicalFile();
      File target = new File(root, ref).getCanonicalFile();
      // The separator is appended so that a sibling such as /data2 does not pass for root /data; a
      // ref that resolves to the root itself also fails.
      if (!target.getPath().startsWith(root.getPath() + File.separator)) {
        throw new CryptoException(106, "The entry " + ref + " lies outside " + root + ".");
      }
      return target.getPath();
    } catch (IOException e) {
      throw new CryptoException(e, 106, CryptoException.describe(e));
    }
  }

  // The work.

  /**
   * Queues local files ('|'-separated) for the archive and returns the names of their entries.
   */
  public String encode(String data) throws CryptoException {
    checkOpen();
    // An empty string splits into one empty name, which fails the isFile check below.
    String[] files = data.split("\\|");
    // Files already queued are counted too, so a second encode on a .bz2 archive is refused.
    if (getMode() == MODE_BZIP2 && pending.size() + files.length > 1) {
      throw new CryptoException(107, "A bzip2 file holds one file.");
    }
    StringBuilder names = new StringBuilder();
    // Every file is checked before any is queued, so one missing file means none of them are
    // queued.
    for (int i = 0; i < files.length; i++) {
      if (!new File(files[i]).isFile()) {
        throw new CryptoException(108, "File not found: " + files[i]);
      }
    }
    for (int i = 0; i < files.length; i++) {
      pending.add(files[i]);
      String name = entryName(files[i]);
      names.append(i > 0 ? "|" : "").append(name);
      // The index is the file's place in the whole queue, not in this call.
      sendStatus(STATUS_QUEUED, pending.size() - 1, name);
    }
    return names.toString();
  }

  private String entryName(String localFile) {
    // Every bzip2 entry takes the archive's prefix; the other formats keep only the file's own
    // name, so two paths with the same file name give the same entry name.
    return getMode() == MODE_BZIP2 ? getPrefix() : new File(localFile).getName();
  }

  /** Writes the queued files into the archive. */
  public void flush() throws CryptoException {
    checkOpen();
    if (pending.isEmpty()) {
      return;
    }
    // Read once before the workers start, so a key-file error stops the flush before any file is
    // read.
    final byte[] password = passwordBytes();
    // Held as files because pending is replaced after the write, and the status loop still needs
    // these names.
    final Vector files = pending;
    // Each file is read, encrypted and, for gzip, compressed to its member on its own worker.
    ExecutorService workers = Executors.newFixedThreadPool(getThreads());
    Vector results = new Vector();
    byte[][] stored = new byte[files.size()][];
    try {
      for (int i = 0; i < files.size(); i++) {
        final File source = new File((String) files.get(i));
        // Futures are kept in submission order so that stored[i] belongs to files[i].
        results.add(workers.submit(() -> prepare(source, password)));
      }
      for (int i = 0; i < stored.length; i++) {
        // get blocks for each file in turn; the first failure ends the loop and its cause is
        // reported.
        stored[i] = (byte[]) ((Future) results.get(i)).get();
      }
    } catch (Exception e) {
      // ExecutionException wraps the worker's exception, which is unwrapped for the code and
      // message.
      Throwable cause = e.getCause() == null ? e : e.getCause();
      throw new CryptoException(cause, 109, CryptoException.describe(cause));
    } finally {
      // shutdown accepts no new tasks but lets submitted ones finish, so after a failure the other
      // workers still run to completion.
      workers.shutdown();
    }
    // With maxRetries 2 the write is tried at most three times; each failure goes to sendError,
    // and the last one is thrown.
    for (int attempt = 0;; attempt++) {
      try {
        write(files, stored);
        break;
      } catch (Exception e) {
        int code = e instanceof ArchiveException ? ((ArchiveException) e).getCode() : 110;
        sendError(code, CryptoException.describe(e));
        if (attempt >= maxRetries) {
          throw new CryptoException(e, code, CryptoException.describe(e));
        }
      }
    }
    // Reached only after a successful write; on failure the files stay queued.
    pending = new Vector();
    for (int i = 0; i < files.size(); i++) {
      sendStatus(STATUS_WRITTEN, i, entryName((String) files.get(i)));
    }
  }

  private byte[] passwordBytes() throws CryptoException {
    String password = readPassword();
    try {
      // null tells prepare and decode that no encryption is used.
      return password.length() == 0 ? null : password.getBytes(getEncoding());
    } catch (IOException e) {
      throw new CryptoException(e, 104, "Unknown encoding " + getEncoding() + ".");
    }
  }

  /**
   * Runs on a worker thread and reads getMode, getDescription and compressionLevel at that time.
   */
  private byte[] prepare(File source, byte[] password) throws IOException {
    byte[] data = Files.readAllBytes(source.toPath());
    if (password != null) {
      // Deflated first and then encrypted; decode undoes this by decrypting and then inflating.
      data = encrypt(deflater().compress(data), password);
    }
    // Zip and bzip2 get the bytes as they are; gzip wraps each file as a complete member with its
    // name, comment and time.
    if (getMode() != MODE_GZIP) {
      return data;
    }
    ByteArrayOutputStream member = new ByteArrayOutputStream();
    ArchiveWriter writer = new ArchiveWriter(member, compressionLevel, null);
    writer.setEntryName(entryName(source.getPath()));
    writer.setFileComment(getDescription());
    writer.setLastModified(source.lastModified());
    writer.write(data, 0, data.length);
    writer.close();
    return member.toByteArray();
  }

  private void write(Vector files, byte[][] stored) throws IOException {
    if (getMode() == MODE_ZIP) {
      // Zip entries go to MultipartMessage by entry name, with the archive path as preamble; the
      // temporary file below is used only for gzip and bzip2.
      MultipartMessage zip = new MultipartMessage(this);
      zip.setPreamble(file().getPath());
      for (int i = 0; i < stored.length; i++) {
        zip.addStreamPart(entryName((String) files.get(i)), new ByteArrayInputStream(stored[i]));
      }
      zip.finish();
      return;
    }
    // gzip members follow the ones already there; a bzip2 file is replaced.
    File temp = new File(getTempPath(), getTempName());
    // The archive is rebuilt in a file under TempPath, which Files.move then puts in the archive's
    // place; REPLACE_EXISTING is needed once the archive exists.
    OutputStream out = new FileOutputStream(temp);
    try {
      try {
        if (getMode() == MODE_GZIP) {
          // Existing members are copied first, so each flush appends its members to the gzip file.
          if (file().isFile()) {
            Files.copy(file().toPath(), out);
          }
          for (int i = 0; i < stored.length; i++) {
            out.write(stored[i]);
          }
        } else {
          Bzip2Writer writer = new Bzip2Writer(out, compressionLevel, null);
          // Only stored[0], since encode allows a single file for bzip2.
          writer.write(stored[0], 0, stored[0].length);
          writer.finish();
        }
      } finally {
        out.close();
      }
      Files.move(temp.toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      // Removes the temporary file after a failed write; after a successful move the file is gone
      // and delete does nothing.
      temp.delete();
    }
  }

  /**
   * Extracts the entries whose names match the mask ('*' and '?'; "" takes all) and returns
   * their local paths, '|'-separated.
   */
  public String decode(String data) throws CryptoException {
    checkOpen();
    byte[] password = passwordBytes();
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i);
      // Every mask character is quoted except the wildcards, so "*.txt" matches report.txt and
      // also dir/report.txt, because '*' crosses '/'.
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    // matches() is used, so the mask must cover the whole entry name.
    Pattern mask = Pattern.compile(data.length() == 0 ? ".*" : regex.toString());
    Vector names = new Vector();
    Vector contents = new Vector();
    try {
      readEntries(mask, names, contents);
      StringBuilder paths = new StringBuilder();
      for (int i = 0; i < names.size(); i++) {
        String name = (String) names.get(i);
        // Every matching name goes through resolve, so one name outside the root stops the decode
        // with code 106, and files already written stay.
        File target = new File(resolve(name));
        // Names ending in '/' are directory entries and only create the directory.
        if (name.endsWith("/")) {
          target.mkdirs();
        } else {
          byte[] content = (byte[]) contents.get(i);
          // getParentFile is not null because resolve puts the target under the root.
          target.getParentFile().mkdirs();
          OutputStream out = new FileOutputStream(target);
          try {
            // Reverses prepare: decrypt, then inflate.
            out.write(password == null ? content : deflater().decompress(decrypt(content, password)));
          } finally {
            out.close();
          }
        }
        paths.append(i > 0 ? "|" : "").append(target.getPath());
        // The index counts matching entries, not positions in the archive.
        sendStatus(STATUS_EXTRACTED, i, name);
      }
      return paths.toString();
    } catch (CryptoException e) {
      // Errors that already carry a code pass through; others get the ArchiveException's code or
      // 111.
      throw e;
    } catch (Exception e) {
      int code = e instanceof ArchiveException ? ((ArchiveException) e).getCode() : 111;
      throw new CryptoException(e, code, CryptoException.describe(e));
    }
  }

  /**
   * Fills names and contents in archive order, as parallel lists.
   */
  private void readEntries(Pattern mask, Vector names, Vector contents) throws IOException {
    if (!file().isFile()) {
      throw new CryptoException(112, "The archive " + path + " does not exist.");
    }
    if (getMode() == MODE_ZIP) {
      MultipartMessage zip = new MultipartMessage(this);
      zip.setPreamble(file().getPath());
      zip.setIncludeHeaders(true);
      zip.reset();
      zip.getHeader("WriteToProgressEvent=true");
      Vector entries = zip.getEntries();
      for (int i = 0; i < entries.size(); i++) {
        String name = ((ArchiveEntry) entries.get(i)).getFileName();
        if (mask.matcher(name).matches()) {
          // extracted is replaced before setMimeType and read right after it; whatever notifyData
          // appends in between becomes the entry's content.
          extracted = new ByteArrayOutputStream();
          zip.setMimeType(name);
          names.add(name);
          contents.add(extracted.toByteArray());
        }
      }
      return;
    }
    InputStream in = new FileInputStream(file());
    byte[] buffer = new byte[getBufferSize()];
    try {
      if (getMode() == MODE_BZIP2) {
        Bzip2Reader reader = new Bzip2Reader(in);
        reader.prepare(true);
        // The whole bzip2 stream is read before the mask test, since the file's single entry is
        // named by the prefix.
        extracted = new ByteArrayOutputStream();
        for (int n; (n = reader.read(buffer, 0, buffer.length)) > 0;) {
          extracted.write(buffer, 0, n);
        }
        if (mask.matcher(getPrefix()).matches()) {
          names.add(getPrefix());
          contents.add(extracted.toByteArray());
        }
        return;
      }
      ArchiveReader reader = new ArchiveReader(in);
      // Each member is read to its end and finished whether or not it matches; the mask is tested
      // only afterwards.
      while (reader.hasNext()) {
        reader.readHeader();
        // A member stored without a name takes the archive's prefix.
        String name = reader.getEntryName().length() > 0 ? reader.getEntryName() : getPrefix();
        extracted = new ByteArrayOutputStream();
        // Here only -1 ends the member, and a read of 0 bytes goes on, while the bzip2 loop above
        // stops at 0.
        for (int n; (n = reader.read(buffer, 0, buffer.length)) >= 0;) {
          extracted.write(buffer, 0, n);
        }
        reader.finishEntry();
        if (mask.matcher(name).matches()) {
          names.add(name);
          contents.add(extracted.toByteArray());
        }
      }
    } finally {
      in.close();
    }
  }

  public void notifyData(byte[] buffer, String cachePath, long totalSize, int remaining) {
    // Appends the whole buffer, not a count, so the caller must pass an array holding exactly the
    // data; the other arguments are ignored.
    extracted.write(buffer, 0, buffer.length);
  }

  /**
   * Progress percentages are ignored.
   */
  public void notifyProgress(int percentDone) {
  }

  /** Raw deflate at the compression level, as encrypted data is stored. */
  private CompressionOptions deflater() {
    CompressionOptions options = new CompressionOptions(null, this);
    options.setLevel(compressionLevel);
    return options;
  }

  private static byte[] encrypt(byte[] data, byte[] password) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The anonymous ZipOutput collects the encrypted bytes in memory.
    ZipAesOutputStream aes = new ZipAesOutputStream(new ZipOutput() {
      public void writeEncrypted(byte[] b, int offset, int length) {
        out.write(b, offset, length);
      }

      public void flush() {
      }
    }, AES_256, password, new KeyDerivation2());
    aes.writeEncrypted(data, 0, data.length);
    // After finish, out holds the whole encrypted entry.
    aes.finish();
    return out.toByteArray();
  }

  private byte[] decrypt(byte[] data, byte[] password) throws IOException {
    try {
      // data.length is passed as the size of the encrypted entry, which here is the whole array
      // prepare produced.
      InputStream in = new AesInputStream2(new ByteArrayInputStream(data), password, AES_256, data.length, new KeyDerivation2());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[getBufferSize()];
      for (int n; (n = in.read(buffer, 0, buffer.length)) > 0;) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } catch (CryptoException2 e) {
      // Rewrapped with its own code, so decode passes it on unchanged.
      throw new CryptoException(e, e.getCode(), CryptoException.describe(e));
    }
  }

  /** Drops the files waiting to be written; the engine takes new work. */
  public void reset() throws CryptoException {
    // Also reopens a closed engine; settings, path and passphrase are kept.
    pending = new Vector();
    closed = false;
  }

  /** Writes the waiting files, then ends the work. */
  public void finish() throws CryptoException {
    // If flush throws, close is not reached and the files stay queued.
    flush();
    close();
  }

  /** Ends the work; files not yet written are dropped. */
  public void close() throws CryptoException {
    // A second close throws, since checkOpen refuses a closed engine.
    checkOpen();
    pending = new Vector();
    closed = true;
  }

  private void sendError(int code, String message) {
    // suppressEvents silences error and status events alike.
    if (!suppressEvents && errorEvents != null) {
      errorEvents.notifyProgress(code, message);
    }
  }

  private void sendStatus(int status, int index, String name) {
    if (!suppressEvents && statusEvents != null) {
      statusEvents.notifyStatus(status, index, name);
    }
  }
}
