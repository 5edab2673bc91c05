package BriroLor;

/**
 * Told by a gzip helper how far it has read the archive: bytes done and the percentage done.
 */
public interface ArchiveListener {
  void onPosition(long position, int percent);
}
