/*
 * Reads, rewrites, appends to and deletes from tar archives held in a file or stream, with
 * optional gzip or bzip2 wrapping handled through helper classes and a temporary tar file.
 * readArchive drives readEntries, which walks the 512-byte headers into raw TimestampBuffer
 * records in entries and mirrors them, index for index, into the TarEntry list tarEntries.
 * Extraction, deletion and appending all rely on that pairing and on the shared archiveFile
 * handle. buildHeader is the inverse of readEntryAt and serves appendFile and writeEntry. The
 * state field is set to 1 before reading entries and to 2 before modifying, and the setters and
 * operations that call isBusy refuse to run while busy.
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
import java.util.Vector;

// $classdecl$
public class TarArchive extends ArchiveBase implements ArchiveListener,PositionListener,ArchiveListener2 {
// $endclassdecl$

public void writeBytes(byte[] arrayToWrite, int offset, int count) {
	// Forwards bytes handed to this listener to the file-progress report, tagged with the archive
	// name and the running bytesProcessed count.
	reportFileProgress(arrayToWrite,count,archiveFileName,bytesProcessed);
}

/**
 * Random-access handle on the tar data (the archive file, the caller's stream, or the decompressed
 * temp file) that every read, extract, delete and append positions with seek.
 */
ArchiveFile archiveFile;
/**
 * Raw header records built by readEntries; element i describes the same entry as tarEntries
 * element i, and deleteEntry and extractEntry index both lists with one counter.
 */
Vector entries;
private boolean gzipped = false;
private boolean bzip2 = false;
/**
 * Passed unchanged to Bzip2Output when writing.
 */
private int blockSize = 9;
/**
 * Set for gzip or bzip2 archives so the temp-file handle stays open after reading instead of being
 * closed in openForRead.
 */
private boolean deferredClose = false;
private boolean storePermissions = false;
/**
 * Canonical path of the temp tar file produced by compressToTemp; empty until the first compressed
 * read.
 */
String tempPath = "";
/**
 * True when openForRead has already closed a plain archive's handle, so closeArchive must not
 * close it again.
 */
private boolean tempOpened = false;
/**
 * lastModified of the archive captured after a plain read; openForWrite and isArchiveModified
 * compare it with the file to notice outside changes, and closeArchive resets it to 0.
 */
private long archiveTimestamp = 0;
/**
 * Zero bytes written after the last entry; the default 1024 equals two 512-byte blocks.
 */
private int extraNullBytes = 1024;
/**
 * Holds an ArchiveException raised inside a progress callback, which cannot throw it, until
 * compressToTemp rethrows it.
 */
ArchiveException pendingError = null;
/**
 * The helpers are kept in fields while running so close can stop them mid-operation; they are
 * cleared after a normal finish.
 */
ArchiveComponent gzipHelper = null;
Bzip2Compressor bzip2Helper = null;

/**
 * Reads bytes from the current position until a zero byte, which is consumed but not included;
 * reaching end of data (-1) first throws, so a name without a terminator is rejected.
 */
private String readNullTerminatedString() throws IOException {
  String result = "";
  int ch;
  while ((ch = archiveFile.read()) > 0) {
    result = result + String.valueOf((char) ((byte) ch));
  }
  if (ch == -1) {
    throw new IOException("Expected null character not found.");
  }
  return result;
}

/**
 * Parses an octal text field of size bytes at offset; spaces and NUL bytes anywhere are skipped,
 * so "  1750 \0" gives 1000, and any other byte throws error 103.
 */
private long readOctal(long offset, int size) throws IOException {
  long value = 0;

  archiveFile.seek(offset);

  for (int i = 0; i < size; i++) {
    byte b = (byte) archiveFile.read();
    if (b >= '0' && b <= '7') {
      value = (value * 8) + (b - '0');
    } else if (b == ' ' || b == 0) {
      // ignore space and nulls
    } else {
      throw new ArchiveException(103, "A numeric field in the header contains non-numeric data.");
    }
  }
  return value;
}

private long nextHeaderOffset(long currentOffset, long dataSize) throws IOException {
  // The header takes 512 bytes and the data is padded up to a block boundary: offset 0 with 1000
  // data bytes gives 1512, remainder 488, so the next header starts at 1536.
  long nextHeader = currentOffset + 512 + dataSize;
  long remainder = nextHeader % 512;
  if (remainder == 0) {
    nextHeader = nextHeader;
  } else {
    nextHeader += (512 - remainder);
  }
  // Returns -1 once the computed offset reaches the end of the file, which is what stops the
  // readEntries loop.
  if (nextHeader >= archiveFile.length()) {
    return -1;
  } else {
    return nextHeader;
  }
}

private byte[] spaceFilledField(int size) {
  // Builds the uid/gid style field: spaces with '0' three bytes from the end and a NUL last, so
  // size 8 gives five spaces, '0', a space and NUL.
  byte[] result = new byte[size];
  for (int i = 0; i < size; i++) result[i] = ' ';
  result[size - 3] = '0';
  result[size - 1] = 0;
  return result;
}

private byte[] octalField(long value, int size) throws IOException {
  // Right-aligns the octal digits so the last digit sits just before the final byte, which stays a
  // space; 1000 in a 12-byte field becomes "1750" in bytes 7 to 10 with spaces before it. Values
  // needing more than size-1 digits throw.
  byte[] result = new byte[size];

  for (int i = 0; i < size - 1; i++) result[i] = ' ';
  result[size - 1] = ' ';

  String octal = Long.toOctalString(value);
  if (octal.length() > size - 0 - 1) {
    throw new IOException("Value too large");
  }

  byte[] octalb = AsciiCodec.encode(octal);

  System.arraycopy(octalb, 0, result, (size - 0 - 1) - octal.length(), octal.length());
  return result;
}

private byte[] checksumField(long value) throws IOException {
  // Checksum layout: up to six octal digits ending at byte 5, a NUL at byte 6 and a space at byte
  // 7; a sum of 4000 is written as "7640" in bytes 2 to 5.
  byte[] result = new byte[8];

  for (int i = 0; i < 8; i++) result[i] = ' ';
  result[6] = 0;

  String octal = Long.toOctalString(value);
  if (octal.length() > 6) {
    throw new IOException("Checksum too large");
  }

  byte[] octalb = AsciiCodec.encode(octal);

  System.arraycopy(octalb, 0, result, 6 - octal.length(), octal.length());
  return result;
}

long computeChecksum(byte[] header) {
  // Sums the header bytes as signed Java bytes. The checksum bytes are still zero when this runs,
  // so the added 256 stands in for the eight spaces (8 × 32) that the tar checksum rule counts in
  // that field.
  long result = 0;
  for (int i = 0; i < header.length; i++) {
    result += (long) header[i];
  }
  return result + 256;
}

private byte[] binaryField(long value) {
  // Binary form for numbers too large for 11 octal digits: a 0x80 marker, three zero bytes, then
  // the value big-endian in bytes 4 to 11. isEndBlock and readLong8 read exactly this layout back.
  byte[] result = new byte[12];
  result[0] = (byte) 0x80;
  result[3] = 0;
  result[2] = 0;
  result[1] = 0;

  for (int i = 0; i < 8; i++) {
    result[11 - i] = (byte) (value & (long) 0xFF);
    value = value >> 8;
  }
  return result;
}

private byte[] buildHeader(TimestampBuffer entry) throws IOException {
  // Layout written: name at 0, mode bytes from entry.timestamp at 100, uid and gid at 108 and 116,
  // size at 124, mtime at 136, checksum at 148, type flag at 156 and link name at 157.
  byte[] header = new byte[512];
  for (int i = 0; i < 512; i++) header[i] = 0;
  byte[] nameb = AsciiCodec.encode(entry.label);
  // The name field holds 100 bytes; capping at 99 leaves at least one NUL, which
  // readNullTerminatedString needs in order to stop.
  if (nameb.length > 99) {
    throwError(103, "Compressed name of file is too long for tar header.");
  }
  System.arraycopy(nameb, 0, header, 0, nameb.length);

  // entry.timestamp supplies the eight mode bytes, so it must hold at least 8 bytes.
  System.arraycopy(entry.timestamp, 0 - 0, header, 0 + 100, 8);
  System.arraycopy(spaceFilledField(8), 0 - 0, header, 0 + 108, 8);
  System.arraycopy(spaceFilledField(8), 0 - 0, header, 0 + 116, 8);

  // 1L<<33 is 8589934592, octal 100000000000, the first value needing 12 octal digits; smaller
  // sizes fit the 11 digits octalField allows in 12 bytes.
  if (entry.createdTime >= (1L << 33)) {
    System.arraycopy(binaryField(entry.createdTime), 0 - 0, header, 0 + 124, 12);
  } else {
    System.arraycopy(octalField(entry.createdTime, 12), 0 - 0, header, 0 + 124, 12);
  }

  // expiry holds milliseconds on the write paths and is stored here in seconds; readEntryAt reads
  // seconds back.
  long mtime = entry.expiry / 1000;
  if (mtime >= (1L << 33)) {
    System.arraycopy(binaryField(mtime), 0 - 0, header, 0 + 136, 12);
  } else {
    System.arraycopy(octalField(mtime, 12), 0 - 0, header, 0 + 136, 12);
  }

  // Type flag '2' marks a symlink (target in prefix), '1' a hardlink (target in suffix) and '5' a
  // directory; otherwise the flag byte stays 0. The first non-empty choice wins.
  if (!entry.prefix.equals("")) {
    header[156] = '2';
    byte[] ba = AsciiCodec.encode(entry.prefix);
    if (ba.length > 99) {
      throwError(103, "SymLink name of file is too long for tar header.");
    }
    System.arraycopy(ba, 0 - 0, header, 0 + 157, ba.length);
  } else if (!entry.suffix.equals("")) {
    header[156] = '1';
    byte[] ba = AsciiCodec.encode(entry.suffix);
    if (ba.length > 99) {
      throwError(103, "HardLink name of file is too long for tar header.");
    }
    System.arraycopy(ba, 0 - 0, header, 0 + 157, ba.length);
  } else if (entry.dirty) {
    header[156] = '5';
  }

  // The checksum is taken over the finished header while bytes 148 to 155 are still zero, then
  // written into them.
  long checksum = computeChecksum(header);

  System.arraycopy(checksumField(checksum), 0 - 0, header, 0 + 148, 8);

  return header;
}

// $prop$
public  Vector  getEntries() { return tarEntries; }
// $endprop$

public TarArchive(Object progressTarget, Object compressTarget) {
  // Only an ArchiveEventSink is kept as the progress monitor; any other object is ignored.
  super(compressTarget);
  if (progressTarget instanceof ArchiveEventSink) {
    progressMonitor = (ArchiveEventSink) progressTarget;
  }
  validateArchiveFile = false;
}

protected void openForRead() throws IOException {
  // Called after readEntries. A compressed archive keeps its temp-file handle open through
  // deferredClose; a plain file closes its handle and records its lastModified so later writes can
  // detect outside changes; a stream-backed archive keeps its handle.
  if (gzipped || bzip2) {
    deferredClose = true;
  } else {
    if (archiveStream == null) {
      archiveFile.close();
      tempOpened = true;
      archiveTimestamp = new File(archiveFileName).lastModified();
    }
  }

}

protected void closeArchive() throws IOException {
  // When openForRead already closed the handle, only the flag is cleared; otherwise the handle is
  // closed here. Clearing archiveTimestamp means a later comparison with the file's lastModified
  // reports a change.
  if (tempOpened && !deferredClose) {
    tempOpened = false;
  } else {
    archiveFile.close();
    deferredClose = false;
  }
  archiveTimestamp = 0;
}

protected void openForWrite() throws ArchiveException, IOException {
  // Reopens the data for reading before a modification: nothing is needed when the temp handle was
  // kept, a plain stream is rewound, and otherwise a fresh read-only handle is opened on the temp
  // or archive file.
  tempOpened = false;
  if (deferredClose) {
    return;
  }
  if ((!gzipped && !bzip2) && archiveStream != null) {
    archiveFile.seek(0);
    return;
  }
  File file = new File(gzipped || bzip2 ? tempPath : archiveFileName);
  archiveFile = new ArchiveFile(file, "r");
  // Headers are re-parsed only when state is not 1 and the file's lastModified differs from the
  // recorded one; the new handle is closed if parsing fails.
  if (state != 1 && archiveTimestamp != file.lastModified()) {
    try {
      readEntries();
    } catch (IOException ex) {
      archiveFile.close();
      throw ex;
    }
  }
}

// $prop$
public void setInputStream(InputStream __value) {
 archiveStream = __value;
 
}
// $endprop$
// $prop$
public void setOutputStream(OutputStream __value) {
 outputStream = __value;
 
}
// $endprop$
private boolean isArchiveModified() throws IOException {
  // Compressed archives are never reported as modified, since their handle is on the temp file.
  if (deferredClose) {
    return false;
  }
  return archiveTimestamp != new File(archiveFileName).lastModified();
}

// $prop$
public  boolean  isGzipped() { return gzipped; }
public void setGzipped(boolean __value) throws ArchiveException {
  if (isBusy()) throwError(125,"Component is busy.");
  gzipped = __value;
}
// $endprop$
// $prop$
public boolean isBzip2() {return bzip2;}

public void setBzip2(boolean value) throws ArchiveException {
  if (isBusy()) throwError(125,"Component is busy.");
  bzip2 = value;
}
// $endprop$
// $prop$
/// <summary>
///   Specifies the block size used for Bzip2 compression.
/// </summary>
public  int  getBlockSize() { return blockSize; }
/// <summary>
///   Specifies the block size used for Bzip2 compression.
/// </summary>
public void setBlockSize(int value) throws ArchiveException {
  if (isBusy()) throwError(125,"Component is busy.");
  blockSize = value;
}
// $endprop$
// $prop$
public  boolean  isStorePermissions() { return storePermissions; }
public void setStorePermissions(boolean __value) throws ArchiveException {
  storePermissions = __value;
}
// $endprop$
private String tempNameFor(String details) {
  // Chooses the name stored inside the gzip stream: "a.tar.gz" gives "a.tar", "a.tgz" gives
  // "a.tar", "a.zip" gives "a.zip.temp.tar", and an empty name gives "temp.tar".
  if (details.equals("")) {
    return "temp.tar";
  } else {
    String name = normalizePath(details);
    if (name.endsWith(".tar.gz")) {
      return name.substring(0, name.length() - 3);
    } else if (name.endsWith(".tgz")) {
      return String.valueOf(name.substring(0, name.length() - 4)) + ".tar";
    } else {
      return name + ".temp.tar";
    }
  }
}

private File createTempFile(String Prefix,String Suffix) throws IOException {
	// The file is deleted on JVM exit rather than right after use.
	File temp = File.createTempFile(Prefix, Suffix);
	temp.deleteOnExit();
	return temp;
}

private void compressToTemp() throws ArchiveException, IOException {
  // Produces a plain tar copy of a gzip or bzip2 archive at tempPath, which readEntries then opens
  // in place of the archive; the source is the caller's stream when set, else the archive file.
  File temp = createTempFile("tmp", ".tmp");
  tempPath = temp.getCanonicalPath();

  // Cleared before running so that only errors raised by this run's progress callbacks are
  // rethrown once the helper finishes.
  pendingError = null;
  InputStream source = null;

  if (archiveStream != null) {
    source = archiveStream;
  } else {
    source = new FileInputStream(archiveFileName);
  }

  if (gzipped) {
    // The wrapper and the helper are both given this object, whose onPosition and onProgressBytes
    // callbacks may record pendingError while the helper runs.
    OutputWrapper wrapper = new OutputWrapper(this);
    gzipHelper = new ArchiveComponent(wrapper,this);
    gzipHelper.setArchiveStream(source);
    gzipHelper.prepareEntry();
    gzipHelper.setSourceFileName(tempPath);
    gzipHelper.extractEntry();
    gzipHelper.closeArchive("");
    gzipHelper = null;
  } else if (bzip2) {
    OutputWrapperBzip2 wrapper = new OutputWrapperBzip2(this);
    bzip2Helper = new Bzip2Compressor(wrapper,this);
    bzip2Helper.setInputStreamSource(source);
    bzip2Helper.openArchive();
    bzip2Helper.setArchiveName(tempPath);
    bzip2Helper.compressNext();
    bzip2Helper.setArchiveFile("");
    bzip2Helper = null;
  }

  if (pendingError != null) {
    throw pendingError;
  }
}

public void onPosition(long position, int total) {
  // Relays helper progress to the monitor, then polls for cancellation; the exception pollProgress
  // may raise cannot leave this callback, so it is parked in pendingError for compressToTemp.
  if (progressMonitor != null) {
	  progressMonitor.onDataReceived(null,"",position,total);
  }
  try {
	pollProgress(0);
  } catch (ArchiveException ex) {
    pendingError = ex;
  }
}

public void onProgressBytes(long total, int bytes) {
	// Same relay as onPosition, for byte-count reports from the helpers and writers that were
	// built with this object as listener.
	if (progressMonitor != null) {
		progressMonitor.onDataReceived(null,"",total,bytes);
	}
	try {
		pollProgress(0);
	} catch (ArchiveException ex) {
        pendingError = ex;
    }
}

public void close() throws ArchiveException {
  // Helpers still running, whose fields have not yet been cleared, are closed as well.
  super.close();
  if (gzipHelper != null) {
    gzipHelper.close();
  }
  if (bzip2Helper != null) {
    bzip2Helper.close();
  }
}

protected void addNewEntry() {
  tarEntries.add(new TarEntry());
}

private void readEntries() throws ArchiveException, IOException {
  long offset = 0; //the start of the current record in the file.

  // Compressed archives are parsed from the temp file produced by compressToTemp; a cancel during
  // that step returns before entries and tarEntries are touched.
  if (gzipped || bzip2) {
    compressToTemp();
    if (cancelled) {
      return;
    }
    archiveFile = new ArchiveFile(tempPath, "r");
  } else {
    if (archiveStream != null) {
      archiveFile = new ArchiveFile(archiveStream);
    } else {
      archiveFile = new ArchiveFile(archiveFileName, "r");
    }
  }
  entries = new Vector();
  // An empty file yields no entries.
  if (archiveFile.length() == 0) {
    offset = -1; //nothing else to do
  }
  // Each pass reads one header, adds it, and advances by the header plus padded data. A null
  // record (empty name, or an error turned into a warning) gets one retry at the next 512-byte
  // block; a second null ends the scan, which covers the zero blocks that close an archive.
  while (offset != -1) {
    TimestampBuffer entry = null;
    try {
      entry = readEntryAt(offset);
    } catch (ArchiveException ex) {
      warn(ex.getMessage(), ex.getCode(), entries.size(), "");
    }
    if (entry == null) {
      offset = nextHeaderOffset(offset, 0);
      if (offset != -1) {
        try {
          entry = readEntryAt(offset);
        } catch (ArchiveException ex) {
          warn(ex.getMessage(), ex.getCode(), entries.size(), "");
        }
      }
      if (entry == null) {
        break;
      }
    }
    entries.add(entry);
    offset = nextHeaderOffset(offset, entry.createdTime);
  }

  // Rebuilds tarEntries from scratch so index i matches entries element i. Stored mtime seconds
  // become milliseconds, compressed size equals size because tar stores data uncompressed, and
  // attributes are always 0.
  tarEntries.clear();
  for (int i = 0; i < entries.size(); i++) {
    TimestampBuffer entry = (TimestampBuffer) entries.elementAt(i);
    tarEntries.add(new TarEntry());
    ((TarEntry) tarEntries.elementAt(i)).setLastModified(entry.expiry * 1000);
    ((TarEntry) tarEntries.elementAt(i)).setDirectory(getDirectory(entry.label));
    ((TarEntry) tarEntries.elementAt(i)).setFileName(baseName(entry.label));
    ((TarEntry) tarEntries.elementAt(i)).setSize(entry.createdTime);
    ((TarEntry) tarEntries.elementAt(i)).setCompressedSize(((TarEntry) tarEntries.elementAt(i)).getSize());
    ((TarEntry) tarEntries.elementAt(i)).setAttributes(0);
    ((TarEntry) tarEntries.elementAt(i)).setExtraBytes(entry.timestamp);
    ((TarEntry) tarEntries.elementAt(i)).setSymlinkTarget(entry.prefix);
    ((TarEntry) tarEntries.elementAt(i)).setHardlinkTarget(entry.suffix);
  }
}

private boolean isEndBlock(long offset) throws IOException {
  // Despite its name, checks for the 0x80 0 0 0 prefix that binaryField writes, telling a binary
  // number field apart from octal text.
  archiveFile.seek(offset);
  if (((byte) archiveFile.read()) != (byte) 128 || //binary field 0x80 in first byte
    ((byte) archiveFile.read()) != (byte) 0 ||
    ((byte) archiveFile.read()) != (byte) 0 ||
    ((byte) archiveFile.read()) != (byte) 0) {
    return false;
  }
  return true;
}

private long readLong8(long offset) throws IOException {
  // Reads eight bytes as a big-endian value, matching bytes 4 to 11 of a binary field.
  archiveFile.seek(offset);

  long retval = 0;
  for (int i = 0; i < 8; i++) {
    retval = (retval << 8) | (long) archiveFile.read();
  }
  return retval;
}

private TimestampBuffer readEntryAt(long offset) throws IOException {
  archiveFile.seek(offset);
  TimestampBuffer entry = new TimestampBuffer();
  // lastTime records where this entry's data begins, right after its 512-byte header; extractEntry
  // and deleteEntry use it as the data offset.
  entry.lastTime = offset + 512;
  entry.label = readNullTerminatedString();
  // A header whose first byte is zero has an empty name; readEntries treats it as a gap to skip or
  // as the end.
  if (entry.label.equals("")) {
    return null; //empty name indicates last record.
  }
  // Size and mtime may each be binary, when the 0x80 prefix is present, or octal text.
  if (isEndBlock(offset + 124)) {
    entry.createdTime = readLong8(offset + 124 + 4);
  } else {
    entry.createdTime = readOctal(offset + 124, 12); /* file size */
  }
  if (isEndBlock(offset + 136)) {
    entry.expiry = readLong8(offset + 136 + 4);
  } else {
    entry.expiry = readOctal(offset + 136, 12); /* file modification time */
  }
  // accessTime receives the stored checksum field as a number.
  entry.accessTime = readOctal(offset + 148, 8); /* Header checksum */
  archiveFile.seek(offset + 156);

  byte ch = archiveFile.readByte();
  // The link name at 157 is read up to the first zero; because readByte gives a signed byte, a
  // byte of 0x80 or above also ends the name. Link entries skip the mode bytes and never set
  // dirty.
  if (ch == '2') {
    ByteCollector r = new ByteCollector();
    while ((ch = archiveFile.readByte()) > 0) {
      r.add(ch);
    }
    entry.prefix = AsciiCodec.decode(r.toByteArray());
  } else if (ch == '1') {
    ByteCollector r = new ByteCollector();
    while ((ch = archiveFile.readByte()) > 0) {
      r.add(ch);
    }
    entry.suffix = AsciiCodec.decode(r.toByteArray());
  } else {
    // Regular files and directories copy the eight mode bytes at 100 into entry.timestamp; a short
    // read throws error 103.
    entry.dirty = ch == '5'; /* value is 5 if this is a directory */
    archiveFile.seek(offset + 100);
    if (archiveFile.readBytes(entry.timestamp, 0, 8) < 8) {
      throw new ArchiveException(103, "Unable to read Tar headers.");
    }
  }
  return entry;
}

/** Reads the specified archive to retrieve, but not extract, all
* archive entries.
*/
public void readArchive() throws ArchiveException {
  // Validates the input, closes any previous handle, then parses headers with state 1; openForRead
  // afterwards decides whether the handle stays open. Any IOException empties the entry list
  // before it is reported.
  cancelled = false;
  if (isBusy()) throwError(125, "Component is busy.");
  if ((archiveStream == null) && archiveFileName.equals("")) {
    throwError(119, "A valid archive filename must be specified.");
  }

  if ((archiveStream == null) && !(new File(archiveFileName).exists())) {
    throwError(119, "Archive does not exist. Please specify a valid archive filename.");
  }
  
  try {
	  if (archiveFile != null) {
          closeArchive();
      }
      state = 1;
      cancelled = false;
      readEntries();
      openForRead();
  } catch (IOException ex) {
	    tarEntries.clear();
	    resetArchive();
	    reportError(ex);
  }
}

/** Deletes files from an archive.
@param entryMask Specifies the files to delete within the archive.
*/
public void deleteEntry(String entryMask) throws ArchiveException {
  // Only plain tar files are accepted because the bytes are copied directly without recompression.
  if (isBusy()) throwError(125, "Component is busy.");

  if (gzipped) throwError(122, ".tar.gz files cannot be deleted from.");
  if (bzip2) throwError(122, ".bz2 files cannot be deleted from.");

  try {
	cancelled = false;
	// Re-reading first makes entries and tarEntries reflect the current file before byte ranges
	// are computed from them.
	readArchive();
	
    openForWrite();

    state = 2;
    String name;
    // The temp file is created beside the archive so the final rename stays within one directory.
    java.io.File tfile = File.createTempFile("ipwz", "tmp", new File(archiveFileName).getAbsoluteFile().getParentFile());
    FileOutputStream fos = new FileOutputStream(tfile);
    archiveFile.seek(0);
    long size = 0;
    boolean deleted = false;
    long bufferSize = 1024;
    byte[] buffer = new byte[(int) bufferSize];
    long startPos = 0, endPos = 0;
    // Copies sequentially from offset 0: an entry's span is the gap between consecutive data
    // offsets, which equals its header plus padded data, so headers at 0 and 1536 give a first
    // span of 1536. The last span runs to end of file, closing zero blocks included: in a
    // 10240-byte file with the last data at 2048 it is 10240 - 2048 + 512 = 8704.
    for (int i = 0; i < tarEntries.size(); i++) {
      if (i == entries.size() - 1) {
        endPos = archiveFile.length();
        startPos = ((TimestampBuffer) entries.get(i)).lastTime;
        size = (endPos - startPos + 512);
        /*    the full headers are not added in tarEntries.elementAt(i).size,
        so compute it from last and first buffers instead */
      } else {
        endPos = ((TimestampBuffer) entries.get(i + 1)).lastTime;
        startPos = ((TimestampBuffer) entries.get(i)).lastTime;
        size = (endPos - startPos);
      }
      name = ((TarEntry) tarEntries.elementAt(i)).getName();
      // An entry is dropped when it matches entryMask and does not match excludePath; dropped
      // spans are skipped, kept spans are copied in 1024-byte chunks with a cancel check after
      // each.
      deleted = (matchesPattern(name, entryMask, false) && !(matchesPattern(name, excludePath, false)));
      if (!deleted) {
        long toCopy = (int) size;
        while (toCopy > 0 && !cancelled) {
          long chunk = (toCopy < bufferSize) ? toCopy : bufferSize;
          archiveFile.readBytes(buffer, 0, (int) chunk);
          fos.write(buffer, 0, (int) chunk);
          toCopy -= chunk;
          pollProgress(0);
        }
        if (cancelled) {
          break;
        }
      } else {
        archiveFile.skip((int) size);
      }
    }
    // Cancelling discards the partial copy and leaves the archive unchanged.
    if (cancelled) {
      fos.close();
      tfile.delete();
      cancelled = false;
      state = 1;
      return;
    }
    // Replaces the archive with the copy and re-reads it so both entry lists match the new layout.
    fos.close();
    closeArchive();
    new File(archiveFileName).delete();
    tfile.renameTo(new File(archiveFileName));
    archiveFile = new ArchiveFile(archiveFileName, "r");
    state = 1;
    readArchive();
  } catch (IOException ex) {
    reportError(ex);
  }
}

/** Appends a file to an existing archive.
@param filePath Specifies the file to add.
@param entryName Specifies the name the file is stored under within the archive.
*/
public void appendFile(String filePath, String entryName) throws ArchiveException {
  // Compressed archives are refused because the new bytes are written straight into the file.
  if (isBusy()) throwError(125, "Component is busy.");

  if (gzipped) throwError(121, ".tar.gz files cannot be appended to.");
  if (bzip2) throwError(121, ".bz2 files cannot be appended to.");

  cancelled = false;
  try {
    bytesProcessed = 0;
    // totalBytes is the source file's length, used for progress.
    totalBytes = new File(filePath).length();
    // Headers are re-read when the lists are stale or the file changed since the last read.
    if (state != 1 || isArchiveModified()) {
      readArchive();
    }
    state = 2;
    archiveFile = new ArchiveFile(archiveFileName, "rw");
    TimestampBuffer entry = new TimestampBuffer();
    entry.label = entryName;
    File file = new File(filePath);
    entry.expiry = file.lastModified();
    // A negative lastModified is clamped to 0 so octalField gets a non-negative value.
    if (entry.expiry < 0) {
      entry.expiry = 0;
    }
    // Directories are stored with size 0 and no data blocks.
    if (isDirectoryPath(filePath)) {
      entry.createdTime = 0;
    } else {
      entry.createdTime = file.length();
    }
    if (!(new File(filePath).exists())) {
      throw new ArchiveException(111,"File not found: ".concat(String.valueOf(filePath)));
    }
    byte[] header = buildHeader(entry);

    // walk back over the trailing null bytes to find the end of the existing data
    long pos = archiveFile.length();
    // Scans backward from the end past zero bytes so pos lands on the last non-zero byte; the
    // closing zero blocks are then truncated away.
    do {
      long current = pos;
      pos = current - 1;
      if (current < 0) {
        break;
      }
      archiveFile.seek(pos);
    } while (archiveFile.readByte() == 0);
    // Rounds up to the block after the one holding pos: a last non-zero byte at 1999 gives 2048,
    // one at 511 gives 512. The new header is written there.
    long start = (pos / 512 + 1) * 512;
    archiveFile.setLength(start);
    archiveFile.seek(start);
    archiveFile.write(header);
    if (progressEnabled) reportFileProgress(header,header.length,archiveFileName,bytesProcessed);
    if (isDirectoryPath(filePath)) {
      // A directory entry is finished by the closing zero bytes alone.
      archiveFile.write(new byte[extraNullBytes]);
      closeArchive();
      state = 0;
      readArchive();
      return;
    }
    FileInputStream fis = new FileInputStream(filePath);
    byte[] buffer = new byte[ArchiveBase2.bufferSize];
    int bytesRead;
    // Copies the source in bufferSize chunks, reporting progress and polling for cancellation
    // after each chunk.
    while (((bytesRead = fis.read(buffer, 0, ArchiveBase2.bufferSize)) != -1) && !cancelled) {
      bytesProcessed += bytesRead;
      if (progressEnabled) {
        reportFileProgress(buffer,bytesRead,archiveFileName,bytesProcessed);
      } else {
        reportFileProgress(null,0,archiveFileName,bytesProcessed);
      }
      archiveFile.write(buffer, 0, bytesRead);
      pollProgress(0);
    }
    fis.close();
    // On cancel the file is cut back to where the new header began, removing the partial entry.
    if (cancelled) {
      archiveFile.setLength(start);
      closeArchive();
      state = 0;
      return;
    }
    //pad to the block boundary and add the extra null bytes
    int tail = (int) (512 - file.length() % 512);
    if (tail == 512) {
      tail = 0;
    }
    byte[] trailer = new byte[tail + extraNullBytes];
    for (int i = 0; i < tail + extraNullBytes; i++) {
      trailer[i] = 0;
    }
    archiveFile.write(trailer);
    if (progressEnabled) reportFileProgress(trailer,tail,archiveFileName,bytesProcessed);
    closeArchive();
    state = 0;
    // Re-reading sets state to 1 on success, which the finally block keeps; any other outcome
    // resets state to 0.
    readArchive();
  } catch (IOException ex) {
    reportError(ex);
  } finally {
    if (state != 1) {
      state = 0;
    }
  }
}

protected String handleOption(ArchiveOption arbopt) throws ArchiveException {
  // Option names are matched by isOption; a query returns the current value as text and a set
  // returns "" (writetoprogressevent falls through to the final return). Unknown options go to the
  // base class.
  if (arbopt.isOption("setfilepermissions")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(isStorePermissions()));
    } else {
      setStorePermissions(arbopt.getBoolean());
      return "";
    }
  } else if (arbopt.isOption("writetoprogressevent")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(getProgressEvents()));
    } else {
      setProgressEvents(arbopt.getBoolean());
    }
  } else if (arbopt.isOption("extranullbytes")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(extraNullBytes));
    } else {
      extraNullBytes = arbopt.getInt();
      return "";
    }
  } else if (arbopt.isOption("UseBzip2Compression")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(isBzip2()));
    } else {
      setBzip2(arbopt.getBoolean());
      return "";
    }
  } else if (arbopt.isOption("BlockSize")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(getBlockSize()));
    } else {
      setBlockSize(arbopt.getInt());
      return "";
    }
  } else if (arbopt.isOption("ValidateArchiveFile")) {
    if (arbopt.isQuery()) {
      return "".concat(String.valueOf(validateArchiveFile));
    } else {
      validateArchiveFile = arbopt.getBoolean();
      return "";
    }
  } else {
    return super.handleOption(arbopt);
  }
  return "";
}

private void writeEntry(int index, OutputStream aos) throws ArchiveException, IOException {
  // Writes one entry to aos; when aos is null nothing is written, but sizes are still computed and
  // progress is still reported.
  TarEntry currentEntry = ((TarEntry) tarEntries.elementAt(index));
  String name = currentEntry.getEntryPath();
  TimestampBuffer entry = new TimestampBuffer();
  entry.label = currentEntry.getName();

  // Link entries are written as a header only, with size 0 and the current time as mtime.
  if (!currentEntry.getSymlinkTarget().equals("") || !currentEntry.getHardlinkTarget().equals("")) {
	  entry.createdTime = 0;
      entry.expiry = System.currentTimeMillis();
      entry.prefix = currentEntry.getSymlinkTarget();
      entry.suffix = currentEntry.getHardlinkTarget();
      byte[] buffer = buildHeader(entry);
	  if (aos != null) {
          aos.write(buffer);
      }
      if (progressEnabled) reportFileProgress(buffer,buffer.length,archiveFileName,bytesProcessed);
  } else {
	  // The one-element array lets notifyStart override the exclusion decision; a true value skips
	  // the entry.
	  boolean[] flags = {false};
	  flags[0] = isExcluded(name,index);
      notifyStart(index,flags);
      boolean skip = flags[0];
      if (!skip) {
		  File qfile = new File(name);
          InputStream is = currentEntry.getInputStream();
          byte[] permBytes = currentEntry.getPermissionBytes();
          if (permBytes != null) {
              entry.timestamp = permBytes;
          }
          // Size must be known before the header is written, so a supplied stream is first read
          // fully into memory and replaced by a ByteArrayInputStream over those bytes.
          if (qfile.isDirectory()) {
			  entry.createdTime = 0;
              entry.roundDigits();
              entry.dirty = true;
              entry.expiry = qfile.lastModified();
          } else if (is != null) {
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
			  byte[] chunk = new byte[ArchiveBase2.bufferSize];
			  int n;
			  while ((n = is.read(chunk)) != -1) {
				  bos.write(chunk, 0, n);
			  }
			  is.close();
			  is = new ByteArrayInputStream(bos.toByteArray());
			  entry.createdTime = bos.size();
          } else {
			  entry.createdTime = qfile.length();
              entry.expiry = qfile.lastModified();
          }
		  if (entry.expiry < 0) {
              entry.expiry = 0;
          }
          // The computed size is stored back on the TarEntry for callers.
          currentEntry.setSize(entry.createdTime);
          currentEntry.setCompressedSize(entry.createdTime);
          if (is == null) {
              if (!(new File(name).exists())) {
				  throw new ArchiveException(111,"File not found: ".concat(String.valueOf(name)));
              }
          }
          
          byte[] buffer = buildHeader(entry);
		  if (aos != null) {
              aos.write(buffer);
          }
          // For compressed output, raw progress is not reported here; the gzip or bzip2 writer
          // reports through this object's callbacks instead.
          if (!gzipped && !bzip2 && progressEnabled) reportFileProgress(buffer,buffer.length,archiveFileName,bytesProcessed);
          boolean todo = true;
          if (qfile.isDirectory()) {
			  todo = false;
          }
          if (todo) {
              int bytesRead;
              long bufferSize = ArchiveBase2.bufferSize;
              byte[] buffer1 = new byte[(int) bufferSize];
              bytesRead = 0;
              if (is == null) {
				  is = new FileInputStream(name);
              }
              // tail tracks how many zero bytes reach the next 512-byte boundary after the bytes
              // written so far. From 0, a 1000-byte read gives 512 - (1512 % 512) = 24; a further
              // 100 bytes gives 512 - (588 % 512) = 436, matching 1100 in total. A multiple of 512
              // yields 512, which is reset to 0 below.
              int tail = 0;
              while (((bytesRead = is.read(buffer1, 0, (int) bufferSize)) != -1) && !cancelled) {
				  bytesProcessed += bytesRead;
                  if (progressEnabled) {
					  if (gzipped || bzip2) {
                      } else {
						  reportFileProgress(buffer1,bytesRead,archiveFileName,bytesProcessed);
                      }
                  } else {
					  reportFileProgress(null,0,archiveFileName,bytesProcessed);
                  }
                  if (aos != null) {
					  tail = 512 - ((512 - tail + bytesRead) % 512);
                      aos.write(buffer1, 0 - 0, bytesRead);
                  }
                  pollProgress(0);
              }
              is.close();
              //write extra null bytes to block boundary
              byte[] trailer;
              if (tail == 512) {
				  tail = 0;
              }
			  trailer = new byte[tail];
              for (int i = 0; i < tail; i++) {
				  trailer[i] = 0;
              }
			  if (aos != null) {
                  aos.write(trailer);
              }
              if (!gzipped && !bzip2 && progressEnabled) reportFileProgress(trailer,trailer.length,archiveFileName,bytesProcessed);
              notifyEnd(index);
          }
      }
  }
}

private boolean isInsideExtractDir(String entryPath) {
  // Keeps entries from being written outside extractDir: the canonical form of extractDir followed
  // directly by the entry path must lie under the canonical base. With extractDir "/out/" and
  // entry "../etc/x" the target "/etc/x" fails. The path is joined by plain concatenation, so
  // extractDir is expected to end with a separator; any IOException counts as outside.
  String dir = String.valueOf(extractDir);
  try {
    String basePath = new File(dir.equals("") ? "." : dir).getCanonicalPath();
    String target = new File(dir + entryPath).getCanonicalPath();
    // When extractDir is empty or ends with a separator, the base directory itself also passes;
    // otherwise the target must lie strictly below it.
    if (dir.equals("") || dir.endsWith("/") || dir.endsWith(File.separator)) {
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return target.equals(basePath) || target.startsWith(prefix);
    }
    return target.startsWith(basePath + File.separator);
  } catch (IOException ex) {
    return false;
  }
}

protected void extractEntry(int index) throws ArchiveException {
  // Uses the raw record for type, data offset and size, and the TarEntry for the output path; both
  // lists share the index.
  TimestampBuffer entry = (TimestampBuffer) entries.get(index);
  if (!isInsideExtractDir(((TarEntry) tarEntries.elementAt(index)).getEntryPath())) {
    warn("The path of the current file lies outside the extraction directory.",113,index,entry.label);
    return;
  }
  // The result of mkdirs is not needed: the following isDirectory check also accepts a directory
  // that already existed.
  if (entry.dirty) {
	  File f = new File(String.valueOf(extractDir) + String.valueOf(((TarEntry) tarEntries.elementAt(index)).getEntryPath()));
      if (f.mkdirs());
      if (!f.isDirectory()) {
        throwError(113,"Failed to create necessary directories.");
      }
  } else if (entry.prefix.length() > 0) {
	  warn("The current file is a symlink, and extracting symlinked files is not supported on the current platform.",134,index,entry.label);
  } else if (entry.suffix.length() > 0) {
	  warn("The current file is a hardlink, and extracting hardlinked files is not supported on the current platform.",135,index,entry.label);
  } else {
	  // Extracts exactly createdTime bytes starting at the data offset, with mtime converted from
	  // seconds to milliseconds.
	  RangeInputStream in = new RangeInputStream(archiveFile,entry.lastTime,entry.createdTime);
      extractStream(((TarEntry)(tarEntries.elementAt(index))).getEntryPath(),
        ((TarEntry)(tarEntries.elementAt(index))).getName(),
        in,
        entry.expiry * 1000,index);
  }

  // Runs for every entry not skipped for its path, including links that only produced warnings.
  if (this.storePermissions) applyPermissions(index);

}

private void applyPermissions(int index) throws ArchiveException {
  // Applies the stored permission string with the chmod command. Windows is rejected with error
  // 131; a non-zero exit reports up to 200 bytes of chmod's error output as a warning, and other
  // exceptions also become warnings rather than failures.
  if (System.getProperty("os.name").startsWith("Win")) {
	  throw new ArchiveException(131,"Tar permissions are not supported in Microsoft Windows.");
  }
	try {
       Process process = Runtime.getRuntime().exec(new String[] {"chmod", ((TarEntry) tarEntries.elementAt(index)).getPermissionString(),
			 extractDir + ((TarEntry) tarEntries.elementAt(index)).getEntryPath()});
       InputStream es = process.getErrorStream();
       if (process.waitFor() != 0) {
		   byte[] b = new byte[200];
           int read = es.read(b);
           String er;
           if (read != 0) {
			   er = new String(b, 0, read);
			   warn("Unable to set file permissions: " + er,131,index,((TarEntry)tarEntries.elementAt(index)).getEntryPath());
           }
        }
    } catch (Exception ex) {
		if (!(ex instanceof ArchiveException)) {
			warn("Unable to set file permissions: " + ex.getMessage(),131,index,((TarEntry)(tarEntries.elementAt(index))).getEntryPath());
		}
	}
}

protected void cleanup() throws IOException {
  // Closes the handle and drops the raw header list; readEntries must rebuild it before extraction
  // or deletion.
  if (archiveFile != null) {
    closeArchive();
  }
  entries = null;
}

public void extractAll() throws ArchiveException {
  // Despite its name, writes a new archive: each selected entry goes through writeEntry, followed
  // by extraNullBytes closing zeros. The target is the caller's outputStream when set, else the
  // named file, and gzip or bzip2 wrap it in a compressing writer.
  if (isBusy()) throwError(125, "Component is busy.");
  OutputStream aos = null;

  try {
    // When needsRewrite returns false the call ends without writing.
    if (needsRewrite()) {
      state = 2;
      OutputStream fos = null;
      if (outputStream != null) {
        fos = outputStream;
      } else {
        fos = archiveFileName.equals("") ? null : new FileOutputStream(archiveFileName);
      }
      if (gzipped) {
        // The gzip writer keeps the underlying stream open when the caller supplied it without
        // handing over ownership; Bzip2Output gets the opposite flag with the same meaning.
        aos = new ArchiveWriter(fos, compressionLevel, progressEnabled ? this : null);
        ((ArchiveWriter) aos).setEntryName(tempNameFor(archiveFileName));
        ((ArchiveWriter) aos).setKeepOpen(!((outputStream == null) || ownsStream));
      } else if (bzip2) {
		  aos = new Bzip2Output(fos,blockSize,progressEnabled ? this : null);
          ((Bzip2Output)aos).setCloseOnFinish((outputStream == null) || ownsStream);
      } else {
        aos = fos;
      }

      for (int i = 0; i < tarEntries.size(); i++) {
        if (selected[i] && !cancelled) {
          writeEntry(i, aos);
        }
      }
			
      byte[] trailer;
      if (extraNullBytes > 0) {
		  trailer = new byte[extraNullBytes];
          for (int i = 0; i < extraNullBytes; i++) {
              trailer[i] = 0;
          }
		  aos.write(trailer,0,extraNullBytes);
      }
			
      // Compressed writers are always closed, their flags deciding whether the underlying stream
      // closes too; a plain stream is closed only when this object opened or owns it.
      if ((gzipped || bzip2 || (outputStream == null) || ownsStream) && (aos != null)) {
		  aos.close();
      }
    } else {
      return;
    }
    state = 0;
  } catch (Exception ex) {
    // On failure the writer is closed under the same rule, ignoring close errors so that the
    // original exception is the one reported.
    try {
	  if ((gzipped || bzip2 || (outputStream == null) || ownsStream) && (aos != null)) {
		  aos.close();
	  }
    } catch (Exception e) {
    }
    reportError(ex);
  } finally {
    state = 0;
  }
  // A cancelled write deletes the file at archiveFileName and then signals completion.
  if (cancelled) {
    try {
		new File(archiveFileName).delete();
    } catch (Exception e2) {
    }
	notifyFinished();
  }

}

}
