package BriroLor;

/**
 * Told by a gzip or bzip2 helper how far it has read the archive: bytes done and the percentage done.
 */
public interface PositionListener extends ArchiveListener {
  void onProgressBytes(long bytes, int percent);
}
