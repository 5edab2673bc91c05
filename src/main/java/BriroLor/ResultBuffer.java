package BriroLor;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBItem;

/**
 * Keeps the items an event script pushes, while collecting, and hands each to the next
 * callback if there is one.
 */
public class ResultBuffer implements RSBCallback {
  /**
   * Items are passed to next whether or not collecting is on; only the keeping depends on the
   * flag.
   */
  private RSBCallback next;
  private boolean collecting;
  private Vector results = new Vector();

  public ResultBuffer(RSBCallback next) {
    this.next = next;
  }

  public void setCollecting(boolean collecting) {
    this.collecting = collecting;
  }

  public void fireItem(RSBItem item) throws belvomex.RSBException {
    if (collecting)
      results.addElement(item);
    // A null next ends the chain here, so a buffer can stand last.
    if (next != null)
      next.fireItem(item);
  }

  public Vector getResults() {
    return results;
  }
}
