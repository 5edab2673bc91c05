package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Random access to an archive: a file, or a stream first copied to a temporary file.
 */
public class ArchiveFile extends RandomAccessFile {
  public ArchiveFile(File file, String mode) throws IOException {
    super(file, mode);
  }

  public ArchiveFile(String path, String mode) throws IOException {
    super(path, mode);
  }

  public ArchiveFile(InputStream source) throws IOException {
    super(copyToTemp(source), "r");
  }

  private static File copyToTemp(InputStream source) throws IOException {
    File temp = File.createTempFile("archive", ".tmp");
    temp.deleteOnExit();
    OutputStream out = new FileOutputStream(temp);
    try {
      byte[] buffer = new byte[ArchiveBase2.BUFFER_SIZE];
      int count;
      while ((count = source.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
    } finally {
      out.close();
    }
    return temp;
  }

  public int readBytes(byte[] buffer, int offset, int count) throws IOException {
    return read(buffer, offset, count);
  }

  public int skip(int count) throws IOException {
    return skipBytes(count);
  }
}
