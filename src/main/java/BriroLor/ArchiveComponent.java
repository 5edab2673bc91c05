/*
 * Compresses one source file or stream into an archive, and extracts entries back out of one. It
 * has two methods, chosen by setMethod: method 0 streams through ArchiveWriter and ArchiveReader,
 * and method 1 hands whole streams to StreamCopier. For extraction, hasNextEntry, prepareEntry and
 * extractEntry share one lazily opened reader. prepareEntry reads each header once and fills the
 * entry fields, which extractEntry then uses to write the file before moving fileIndex on. The
 * state field is 2 while writing and 3 while extracting, and is reset afterwards; the cancelled
 * flag is checked between buffer blocks.
 */
package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ArchiveListener2 so that compress and append3 can pass this object to ArchiveWriter
 * as its listener when useListener is set; writeBytes is the callback it receives.
 */
public class ArchiveComponent extends ArchiveBase2 implements ArchiveListener2 {
  /**
   * Zero-based index of the current entry. openReader resets it on a fresh open and extractEntry
   * increments it after each completed entry; it serves as the event index and appears in fallback
   * output names.
   */
  private int fileIndex = 0;
  /**
   * True once prepareEntry has filled the entry fields for the current entry; extractEntry clears
   * it so the next prepareEntry reads the following header.
   */
  private boolean headerRead = false;
  private ArchiveReader reader = null;
  
  /**
   * Normalized, and ending in a separator unless empty; it is prefixed to every extracted output
   * name.
   */
  protected String extractPath = "";
  /**
   * 0 selects the ArchiveWriter/ArchiveReader path and 1 the StreamCopier path; setMethod accepts
   * no other value.
   */
  private int method = 0;
  /**
   * When null, compress and append3 open sourceFileName instead and also copy its modification
   * time into the entry.
   */
  private InputStream inputStream = null;
  private String fileComment = "";
  private String entryName = "";
  private String sourceFileName = "";
  /**
   * Filled from reader.getSize() when prepareEntry reads a method 0 header.
   */
  private long uncompressedSize = 0;

  /**
   * The controller is kept only when it is a ProgressMonitor, which is later handed to
   * StreamCopier; any other controller is ignored.
   */
  public ArchiveComponent(Object controller, Object owner) {
    super(owner);
    if (controller instanceof ProgressMonitor) {
      progressMonitor = (ProgressMonitor) controller;
    }
  }
  
  /**
   * Listener callback from ArchiveWriter that forwards the block to reportFileProgress, together
   * with the archive name and the running bytesProcessed count.
   */
  public void writeBytes(byte[] buffer, int size, int offset) {
    reportFileProgress(buffer, offset, archiveFileName, bytesProcessed);
  }
  
  
  public String getEntryName() {
    return entryName;
  }

  /**
   * Rejected while busy; otherwise the name is stored after expandPath.
   */
  public void setEntryName(String name) throws ArchiveException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
    entryName = expandPath(name);
  }

  public String getSourceFileName() {
    return sourceFileName;
  }

  /**
   * Unlike setEntryName, this only refuses while state is 2 (writing), so it can still be set
   * during extraction.
   */
  public void setSourceFileName(String name) throws ArchiveException {
    if (state == 2) {
      throwError(125, "Component is busy.");
    }
    sourceFileName = normalizePath(name);
  }

  public int getMethod() {
    return this.method;
  }

  /**
   * Any value other than 0 or 1 leaves the current method unchanged.
   */
  public void setMethod(int value) {
    if (value == 0 || value == 1) {
      this.method = value;
    }
  }

  /**
   * Opens the reader at most once, preferring archiveStream over archiveFileName; with neither set
   * the reader stays null. On an IOException any partly opened reader is closed and the error is
   * rethrown as an ArchiveException. fileIndex and headerRead are reset only on a fresh open, so
   * repeated calls keep the current position.
   */
  private void openReader() {
    if (reader != null) {
      return;
    }
    try {
      if (archiveStream != null) {
        reader = new ArchiveReader(archiveStream);
      }
      else if (archiveFileName.length() > 0) {
        reader = new ArchiveReader(new FileInputStream(archiveFileName));
      }
    }
    catch (IOException e) {
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException ioe) {
      }
      throw new ArchiveException(e);
    }
    fileIndex = 0;
    headerRead = false;
  }

  public boolean hasNextEntry() {
    try {
      openReader();
    }
    catch (ArchiveException e) {
    }
    // Open errors are swallowed above, so a missing or unreadable archive simply reports no next
    // entry.
    return (reader != null && !reader.finished) ? reader.hasNext() : false;
  }

  /**
   * Handles two option names here and delegates every other one to the superclass. A query returns
   * the current value as a string (the progress through string concatenation), while a set returns
   * an empty string.
   */
  protected String handleOption(ArchiveOption o)
      throws ArchiveException {
    String value = "";
    if (o.matches("writetoprogressevent")) {
      if (o.isQuery()) {
        return value + getProgress();
      }
      setProgressEvent(o.getIntValue());
      return value;
    }
    else if (o.matches("FileComment")) {
      if (o.isQuery()) {
        return fileComment;
      }
      fileComment = o.getStringValue();
      return value;
    }

    return super.handleOption(o);
  }
  
  /** Stops the running operation at its next block. */
  public void close() {
    // Only raises the flag; the streams stay open, and the copy loops stop when they next test it.
    cancelled = true;
  }

  /**
   * The reader is set to null in the finally block even if closing it fails, so the next
   * openReader starts afresh.
   */
  public void closeArchive(String fileName) throws ArchiveException {
    super.closeArchive(fileName);
    if (reader != null) {
      try {
        reader.close();
      }
      catch (IOException e) {
        throw new ArchiveException(e);
      } finally {
        reader = null;
      }
    }
  }

  /**
   * Sets the path where files should be extracted to.
   */
  public void setExtractPath(String path) throws ArchiveException {
    this.extractPath = normalizePath(path);
    // The trailing-separator test looks at the argument as given rather than the normalized value;
    // an empty path stays empty, which means extracting into the current location.
    if (!path.equals("") && !endsWithSeparator(path)) {
      this.extractPath += PATH_SEPARATOR;
    }
  }

  /**
   * Returns the path where files should be extracted to.
   */
  public String getExtractPath() {
    return this.extractPath;
  }

  /**
   * Accepts both '/' and '\\' whatever the platform; an empty path returns false.
   */
  protected boolean endsWithSeparator(String path) {
    if (path.length() == 0) {
      return false;
    }
    else {
      char ch = path.charAt(path.length() - 1);
      return ( ( (ch == '/') || (ch == '\\')) ? true : false);
    }
  }

  /**
   * Returns the uncompressed size of the current entry.
   */
  public long getUncompressedSize() {
    return uncompressedSize;
  }

  /**
   * Specifies the input stream to compress.
   * @param input the InputStream to compress from.
   */
  public void setInputStream(InputStream input) {
    inputStream = input;
  }

  /**
   * Specifies the archive input stream to use for the archive.
   */
  public void setArchiveStream(InputStream input) {
    this.archiveStream = input;
  }

  /**
   * Set an output stream for the compressed data.
   * @param output a reference to an OutputStream instance.
   */
  public void setOutputStream(OutputStream output) {
    this.outputStream = output;
  }

  public void compress() throws ArchiveException {
    // Method 1 is dispatched before the busy check, so the StreamCopier path skips it and the
    // start and end events as well.
    if (this.method == 1) {
      compressUnix();
      return;
    }
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    OutputStream outputFile = outputStream;
    ArchiveWriter writer = null;
    InputStream inputFile = inputStream;

    try {
      // When isReady() fails, compression returns silently and throws nothing.
      if (!isReady()) {
        return;
      }
      // Refuses to write the archive over its own source file. With an input stream the comparison
      // is against "", which a canonical path never equals, so the guard applies only to file
      // sources.
      if ((!archiveFileName.equals(""))
          && new File(archiveFileName).getCanonicalPath().equals(
              ( (inputFile == null) ?
               new File(sourceFileName).getCanonicalPath() : ""))) {
        throwError(112, "File cannot be compressed to itself.");
      }

      // A one-element array lets the notifyStart listener veto the operation by setting cancel[0];
      // the veto returns before state changes or any file is opened.
      boolean[] cancel = new boolean[] {
          false};
      notifyStart(0, cancel);
      if (cancel[0]) {
        return;
      }
      // The progress total is the file length, or available() for a stream, which may be smaller
      // than the real size; it is 0 if available() throws.
      if (inputFile == null) {
        totalBytes = (new File(sourceFileName)).length();
      }
      else {
        try {
          totalBytes = inputFile.available();
        }
        catch (Exception ex) {
          totalBytes = 0;
        }
      }

      state = 2;

      // A caller-supplied outputStream is used as is; otherwise the archive file is created or
      // truncated.
      if (outputFile == null) {
        outputFile = (archiveFileName.equals("")) ? null : new FileOutputStream(archiveFileName);
      }
      writer = new ArchiveWriter(outputFile, compressionLevel,
                                 ( (useListener) ? this : null));
      if (inputFile == null) {
        inputFile = new FileInputStream(sourceFileName);
      }
      // An unset entry name is derived once and then kept for later calls; see computeDefaultName.
      if (entryName.equals("")) {
        entryName = computeDefaultName();
      }
      writer.setFileComment(fileComment);
      writer.setEntryName(entryName);
      if (inputStream == null) {
        writer.setLastModified(new File(sourceFileName).lastModified());
      }
      writer.setKeepPermissions(keepPermissions);

      byte[] buffer = new byte[BUFFER_SIZE];
      int bytesRead;
      // Stops at end of input or at cancellation; a read returning 0 also ends the loop.
      while (( (bytesRead = inputFile.read(buffer, 0, BUFFER_SIZE)) > 0)
             && (!cancelled)) {
        bytesProcessed += bytesRead;

        // Without a listener the writer sends no callbacks, so progress is reported here for each
        // block.
        if (!useListener) {
          reportFileProgress(null, 0, archiveFileName, bytesProcessed);
        }
        writer.write(buffer, 0, bytesRead);
        notifyProgress(0);
      }
      inputFile.close();
      writer.close();

      // A caller-supplied output stream stays open when keepStreamOpen is set; a file stream
      // opened here is always closed.
      if (outputStream == null || !keepStreamOpen) {
        outputFile.close();
      }
      
      // On a cancelled compress, deleteOnCancel removes the whole archive file, unlike append3,
      // which only cuts back its own bytes.
      if (cancelled && deleteOnCancel) {
        (new File(archiveFileName)).delete();
      }
      // Cleared so that the next operation does not start out cancelled.
      cancelled = false;
      
      state = 1;
      notifyEnd(0);
      notifyProgress(0);
    }
    catch (Exception ex) {
      // Best-effort close of every stream, including the extraction reader, before the error is
      // reported; close failures are ignored.
      try {
        if (inputFile != null) {
          inputFile.close();
        }
        if (writer != null) {
          writer.close();
        }
        if (outputFile != null) {
          outputFile.close();
        }
        if (reader != null) {
          reader.close();
        }
      } catch (Exception ex2) {}
      reportError(ex);
    } finally {
      state = 1;
    }
  }
  
  /**
   * Copies the whole input through StreamCopier in one call, without the busy check or start and
   * end events. Output defaults to the archive file and input to the source file; an IOException
   * during the copy becomes code 150. Both streams are closed afterwards, including streams
   * supplied by the caller.
   */
  private void compressUnix() throws ArchiveException {
    OutputStream output = this.outputStream;
    if (output == null) {
      try {
        output = new FileOutputStream(this.archiveFileName);
      }
      catch (IOException e) {
        throw new ArchiveException(112,
            "Unable to write to specified archive file.");
      }
    }
    InputStream input = this.inputStream;
    if (input == null) {
      try {
        input = new FileInputStream(this.sourceFileName);
      }
      catch (IOException e) {
        throw new ArchiveException(111,
          "File " +  this.sourceFileName + " not found.");
      }
    }
    try {
      try {
        this.totalBytes = input.available();
      }
      catch (Exception ex) {
        this.totalBytes = 0;
      }
      StreamCopier.compress(input, output, this.progressMonitor, this.totalBytes);
    }
    catch (IOException e) {
      throw new ArchiveException(150, e.getMessage());
    }
    finally {
      try {
        if (output != null) {
          output.close();
        }
        if (input != null) {
          input.close();
        }
      }
      catch (IOException e) {
      }
    }
  }
  
  
  /**
   * Extracts files from the archive.
   */
  public void extract() throws ArchiveException {
    // validateState runs both before and after openReader. Method 1 decompresses the whole file in
    // a single step.
    validateState();
    if (this.method == 1) {
      decompressUnix();
      return;
    }

    openReader();
    validateState();
    try {
      // Each pass reads one header through prepareEntry and then writes that entry through
      // extractEntry.
      while (hasNextEntry()) {
        prepareEntry();
        extractEntry();
      }
    }
    catch (ArchiveException e) {
      // Error 102 after at least one entry has been extracted becomes warning 154 with the entry
      // index; the same error on the first entry is rethrown.
      if (fileIndex > 0 && e.getErrorCode() == 102) {
        warn("Trailing garbage data detected.", 154,
             fileIndex,
             "");
      }
      else {
        throw e;
      }
    }
    // The reader is closed and cleared at the end so that a later extract reopens the archive from
    // its start.
    try {
      if (reader != null) {
        reader.close();
      }
    }
    catch (IOException e) {
    }
    finally {
      reader = null;
    }
  }
  
   /**
   * Extracts the current archive entry.
   */
  public void extractEntry() throws ArchiveException {
    cancelled = false;
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
    if (archiveStream == null && archiveFileName.equals("")) {
      throwError(119,
                 "A valid archive stream or filename must be specified.");
    }
    
    if (this.method == 1) {
      decompressUnix();
      return;
    }

    try {
      // Prepare and setup the InputStream.
      bytesProcessed = 0;
      // The progress total is the length of the archive file, not of the entry.
      totalBytes = (new File(archiveFileName)).length();

      openReader();
      prepareEntry();

      // Start the decompression operation.
      state = 3;
      boolean[] cancel = new boolean[] {
          false};
      notifyStart(fileIndex, cancel);

      // When the listener cancels, the entry data is still read and discarded so that the reader
      // moves past this entry.
      if (cancel[0]) {
        pipeEntry(reader, 0);
      }
      else {
        // Create the output directory and destination file.
        if (!extractPath.equals("")) {
          (new File(extractPath)).mkdirs();
        }
        // The target is checked against extractPath first. If processFile returns false, the entry
        // data was not consumed and is drained by pipeEntry.
        if (!processFile(resolveExtractTarget(sourceFileName),
                         entryName, reader, reader.getSize(), 0)) {

          pipeEntry(reader, 0);
        }
      }
      
      // Only an entry that was not cancelled is completed; notifyEnd receives the index before it
      // is incremented.
      if (!cancelled) {
        reader.readData();
        reader.finishEntry();
        notifyEnd(fileIndex++);
        notifyProgress(0);
      }

      state = 1;
      // Cleared so the next prepareEntry reads the following header instead of reusing this one.
      headerRead = false;
    }
    catch (Exception e) {
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (Exception ex) {}

      reportError(e);
    }
    finally {
      // Extraction leaves state at 0, whereas compress and append3 leave it at 1.
      state = 0;
    }
  }

  /**
   * Joins extractPath and the entry name, and rejects the result with code 112 if its canonical
   * form leaves the canonical base. For example, with base /data/out, an entry resolving to
   * /data/outside/x fails because the prefix tested is /data/out/ with the separator added. An
   * empty extractPath returns the name unchecked.
   */
  private String resolveExtractTarget(String name) throws ArchiveException {
    if (extractPath.length() == 0) {
      return name;
    }
    String target = extractPath + name;
    try {
      String base = new File(extractPath).getCanonicalPath();
      String resolved = new File(target).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      if (!resolved.equals(base) && !resolved.startsWith(prefix)) {
        throw new ArchiveException(112,
            "Entry " + name + " is outside of the extract path.");
      }
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    return target;
  }

  /**
   * Reads and discards the rest of an entry while updating bytesProcessed from the reader's count;
   * the cast means callers must pass the ArchiveReader, and a cancellation stops it early.
   */
  private void pipeEntry(InputStream input, int stage) throws
      ArchiveException, IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    int ch;
    while ((ch = input.read(buffer, 0, buffer.length)) > 0 && !cancelled) {
      bytesProcessed = ((ArchiveReader) input).getBytesRead();
      notifyProgress(0);
    }
  }

  public void prepareEntry() throws ArchiveException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
    if (archiveStream == null && archiveFileName.equals("")) {
      throwError(119,
                 "A valid archive filename must be specified.");
    }
    try { 
      // The header is read once per entry; headerRead is set even when no entry remains.
      if (!headerRead) {
        // Method 1 derives names from the archive file name: "data.txt.Z" gives "data.txt", and
        // any other name gets ".uncompressed" appended, both applied to the value
        // resolveOutputName returns.
        if (this.method == 1) {
          // .Z files don't actually contain the file name in them.
          if (this.archiveFileName.equals("")) {
            return;
          }
          String fname = this.resolveOutputName(archiveFileName);
          String output;
          if (fname.endsWith(".Z")) {
            output = fname.substring(0, fname.lastIndexOf(".Z"));
          }
          else {
            output = fname + ".uncompressed";
          }
          this.entryName = output;
          this.sourceFileName = output;
          this.headerRead = true;
          return;
        }
        openReader();
        if (hasNextEntry()) {
          reader.readHeader();
          this.fileComment = reader.getFileComment();
          this.entryName = reader.getEntryName();
          this.sourceFileName = computeUnzippedName();
          this.uncompressedSize = reader.getSize();
        }
        this.headerRead = true;
      }
    }
    catch (IOException e) {
      // After a read failure the reader is dropped, so the next call reopens the archive from the
      // beginning.
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException ee) {}
      this.reader = null;
      throw new ArchiveException(e);
    }
    return;
  }
 
  /**
   * Uses sourceFileName if set; otherwise it strips ".gz" from archive names longer than four
   * characters, or appends ".zipped". For example, "a.txt.gz" gives "a.txt", but "x.gz" (four
   * characters) gives "x.gz.zipped".
   */
  private String computeDefaultName() {
    String suffix = ".zipped";
    String source =String.valueOf(this.archiveFileName);
    String str = source + suffix;
    
    if (!this.sourceFileName.equals("")) {
      str = this.sourceFileName;
    }
    else if ((this.archiveFileName.length() > 4)
             && (this.archiveFileName.substring(
             this.archiveFileName.length() - 3).equals(".gz"))) {
      str = this.archiveFileName.substring(0, this.archiveFileName.length() - 3);
    }
    return resolveOutputName(str);
  }

  /**
   * Uses the entry's stored name if it has one; otherwise the entry index is added. For example,
   * "ab.gz" at index 2 gives "ab.2", and "a.gz" at index 0 gives "a.gz.0.unzipped".
   */
  private String computeUnzippedName() {
    String suffix = ".unzipped";
    String source =String.valueOf(this.archiveFileName);
    String str = source + "." + this.fileIndex + suffix;
    if (!this.entryName.equals("")) {
      str = this.entryName;
    }
    else if ((this.archiveFileName.length() > 4)
             && (this.archiveFileName.substring(
             this.archiveFileName.length() - 3).equals(".gz"))) {
      str = String.valueOf(this.archiveFileName.substring(0,
                            this.archiveFileName.length() - 3)) +
          "." + this.fileIndex;
    }
    return resolveOutputName(str);
  }
  
  private void decompressUnix() throws ArchiveException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
    if (this.archiveFileName.equals("")) {
      throwError(119,
                 "A valid archive filename must be specified.");
    }
    // Reads the names only when state is not 1; output goes to extractPath + sourceFileName, and a
    // failure to open either stream is reported as code 119.
    if (this.state != 1) {
      prepareEntry();
    }
    InputStream input = null;
    OutputStream output = null;
    try {
      input = new FileInputStream(this.archiveFileName);
      output = new FileOutputStream(this.extractPath + this.sourceFileName);
    }
    catch (IOException e) {
      throw new ArchiveException(119,
          "Archive file " + this.archiveFileName + " was not found.");
    }
    try {
      try {
        this.totalBytes = input.available();
      }
      catch (Exception ex) {
        this.totalBytes = 0;
      }
      StreamCopier.decompress(input, output, this.progressMonitor, 
          this.totalBytes);
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    finally {
      try {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException e) {}
    }
  }

  
  /**
   * Appends (or adds) files to an archive.
   */
  public void append3() throws ArchiveException {
    if (this.method == 1) {
      throw new ArchiveException(702, 
          "Append is not supported by the UnixCompress compression method.");
    }
    if (this.archiveFileName.length() == 0) {
      throwError(119,
                 "A valid archive filename must be specified.");
    }
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    boolean[] cancel = new boolean[] {
        false};
    notifyStart(0, cancel);
    if (cancel[0]) {
      return;
    }

    OutputStream out = null;
    ArchiveWriter writer = null;
    InputStream inputFile = this.inputStream;
    try {
      bytesProcessed = 0;
      if ( (!archiveFileName.equals(""))
          && new File(archiveFileName).getCanonicalPath().equals(
            ( (this.inputStream == null) ?
             new File(this.sourceFileName).getCanonicalPath() : ""))) {
        throwError(112, "File cannot be compressed to itself.");
      }

      if (inputStream == null) {
        totalBytes = (new File(sourceFileName)).length();
      }
      else {
        try {
          totalBytes = inputStream.available();
        }
        catch (Exception ex) {
          totalBytes = 0;
        }
      }
      state = 2;

      // Taken before the append stream opens; it is 0 when the archive does not yet exist.
      long keptLength = new File(archiveFileName).length();
      out = (this.archiveFileName.equals("")) ? null :
                new FileOutputStream(archiveFileName, true);
      writer = new ArchiveWriter(out, compressionLevel,
                                 ( (useListener) ? this : null));

      if (inputStream == null) {
        inputFile = new FileInputStream(this.sourceFileName);
      }
      if (entryName.equals("")) {
        entryName = computeDefaultName();
      }
      writer.setFileComment(fileComment);
      writer.setEntryName(this.entryName);
      if (this.inputStream == null) {
        writer.setLastModified((new File(sourceFileName)).lastModified());
      }
      writer.setKeepPermissions(keepPermissions);

      byte[] buffer = new byte[BUFFER_SIZE];
      int read;
      while ( (read = inputFile.read(buffer, 0, BUFFER_SIZE)) > 0 &&
             (!cancelled)) {
        bytesProcessed += read;
        if (!useListener) {
          reportFileProgress(null, 0, archiveFileName, bytesProcessed);
        }
        writer.write(buffer, 0, read);
        notifyProgress(0);
      }
      inputFile.close();
      writer.close();
      out.close();

      // A cancelled append takes back only its own bytes; an archive it started is deleted.
      if (cancelled && deleteOnCancel) {
        discardCancelledWrite(keptLength);
      }
      cancelled = false;
      state = 1;
      notifyEnd(0);
    }
    catch (Exception e) {
      try {
        if (inputFile != null) {
          inputFile.close();
        }
        if (writer != null) {
          writer.close();
        }
        if (out != null) {
          out.close();
        }
        if (reader != null) {
          reader.close();
        }
      }
      catch (Exception ex2) {
      }
      reportError(e);
    }
    finally {
      state = 1;
    }
  }
  
  /**
   * Same reader cleanup as closeArchive but without the superclass call; close failures are
   * wrapped, and the reader is always cleared.
   */
  protected void closeReader() {
    if (reader != null) {
      try {
        reader.close();
      }
      catch (Exception ex) {
        throw new ArchiveException(ex);
      } finally {
        reader = null;
      }
    }
  }
}
