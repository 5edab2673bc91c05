package BriroLor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A bzip2 output stream that closes the stream under it only when asked to.
 */
public class Bzip2Output extends Bzip2Writer {
  private boolean closeOnFinish = true;

  public Bzip2Output(OutputStream out, int blockSize, ArchiveListener2 listener) {
    super(out, blockSize, listener);
  }

  public void setCloseOnFinish(boolean value) {
    closeOnFinish = value;
  }

  /**
   * Without closeOnFinish only the last block and trailer are written and flushed. The stream
   * under it stays open for more data.
   */
  public void close() throws IOException {
    if (closeOnFinish) {
      super.close();
    } else {
      finish();
    }
  }
}
