package BriroLor;

/**
 * Told by an archive writer of each block it writes, with the running total.
 */
public interface ArchiveListener2 {
  void writeBytes(byte[] buffer, int count, int total);
}
