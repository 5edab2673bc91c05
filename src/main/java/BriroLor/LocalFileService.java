/*
 * Maps the script engine's file operations onto java.io. Reads and writes go through file streams.
 * Move, delete and folder creation turn the false results of File's methods into an RSBException
 * with the code "rsb:file".
 */
package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import belvomex.RSBException;
import belvomex.RSBFileService;

/**
 * The "file.service" of a script run: files of the local file system. Mode "a" appends.
 */
class LocalFileService implements RSBFileService {
  /**
   * The file is opened for reading whatever mode and binary hold, so the bytes come back exactly
   * as stored.
   */
  public InputStream open(String path, String mode, boolean binary) throws IOException {
    return new FileInputStream(path);
  }

  public OutputStream openWrite(String path, String mode, boolean binary) throws IOException {
    // A mode such as "a" or "ab" opens the file for appending; any other mode, or null, truncates
    // the file first.
    return new FileOutputStream(path, mode != null && mode.startsWith("a"));
  }

  public void move(String source, String destination) throws IOException, RSBException {
    // renameTo reports failure by returning false rather than throwing, so the result has to be
    // checked to surface the error.
    if (!new File(source).renameTo(new File(destination)))
      throw new RSBException("rsb:file", "Could not move " + source + " to " + destination + ".");
  }

  public void delete(String path) throws IOException, RSBException {
    if (!new File(path).delete())
      throw new RSBException("rsb:file", "Could not delete " + path + ".");
  }

  public void createDir(String path) throws IOException, RSBException {
    File folder = new File(path);
    // An existing folder passes without calling mkdirs, which returns false when it creates
    // nothing. mkdirs also creates any missing parent folders.
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new RSBException("rsb:file", "Could not create the folder " + path + ".");
  }

  public String getFileName(String path) {
    return new File(path).getName();
  }

  /** Throws for a file that does not exist, so callers can tell it from an old one. */
  public long getLastModified(String path) throws IOException {
    File file = new File(path);
    if (!file.exists())
      throw new IOException("The file " + path + " does not exist.");
    return file.lastModified();
  }
}
