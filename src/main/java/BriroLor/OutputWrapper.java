package BriroLor;

/**
 * Passes the progress of a gzip helper, which unpacks a .tar.gz to a temporary tar, on to the
 * archive waiting for it; its other events concern only the temporary file.
 */
public class OutputWrapper implements ProgressMonitor {
  private final ArchiveListener listener;

  public OutputWrapper(ArchiveListener listener) {
    this.listener = listener;
  }

  public void onStatus(int index, boolean[] cancel) {
  }

  public void onCount(int index) {
  }

  public void onEvent(String message, int code, int index, String name, boolean[] cancel) {
  }

  /**
   * Only the byte count and percent are passed on; the data and name belong to the temporary tar.
   */
  public void onDataReceived(byte[] data, String name, long bytesRead, int percent) {
    listener.onPosition(bytesRead, percent);
  }
}
