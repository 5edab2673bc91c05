package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one range of an archive file, such as the data of one entry.
 */
public class RangeInputStream extends InputStream {
  private final ArchiveFile file;
  private long position;
  private final long end;

  public RangeInputStream(ArchiveFile file, long offset, long length) {
    this.file = file;
    this.position = offset;
    this.end = offset + length;
  }

  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
  }

  // The file may be moved by others between reads, so every read seeks first.
  public int read(byte[] buffer, int offset, int count) throws IOException {
    if (position >= end) {
      return -1;
    }
    file.seek(position);
    // The count is cut to the bytes left in the range, so a read never passes end.
    int read = file.read(buffer, offset, (int) Math.min(count, end - position));
    if (read > 0) {
      // A read of 0 or -1 leaves the position where it was.
      position += read;
    }
    return read;
  }

  public int available() {
    // Counts what remains of the range, capped at Integer.MAX_VALUE, and not what the file holds.
    return (int) Math.min(Integer.MAX_VALUE, end - position);
  }
}
