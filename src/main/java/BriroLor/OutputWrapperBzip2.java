package BriroLor;

/**
 * Passes the progress of a bzip2 helper, which unpacks a .tar.bz2 to a temporary tar, on to the
 * archive waiting for it; the temporary file is always written under the name it was given.
 */
public class OutputWrapperBzip2 extends OutputWrapper implements ArchiveEventSink {
  private final PositionListener listener;

  public OutputWrapperBzip2(PositionListener listener) {
    super(listener);
    // Kept apart from the base field because progress here goes to onProgressBytes rather than
    // onPosition.
    this.listener = listener;
  }

  public void onNames(String[] names, boolean[] overwrite) {
    overwrite[0] = true;
  }

  public void onDataReceived(byte[] data, String name, long bytesRead, int percent) {
    listener.onProgressBytes(bytesRead, percent);
  }
}
