package BriroLor;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBItem;

/**
 * Keeps the items a script pushes as the rows of a driver call. A collector for an info call
 * asks the script for its description in place of running it.
 */
public class ResultCollector implements RSBCallback {
  private Vector rows = new Vector();
  private RSBItem lastItem;
  private RequestContext context;

  /**
   * The execution must be an ExecutionArgs or the cast throws. An info collector sets the page
   * action to "info", so the script describes itself in place of running.
   */
  public ResultCollector(RSBContext execution, boolean isInfo) {
    context = ((ExecutionArgs) execution).getContext();
    if (isInfo)
      context.page.action = "info";
  }

  public void fireItem(RSBItem item) {
    rows.addElement(item);
    lastItem = item;
  }

  public Vector getRows() {
    return rows;
  }

  public RSBItem getLastItem() {
    return lastItem;
  }

  /**
   * Detaches from the context and starts a fresh row list; lastItem is left as it was.
   */
  public void release() {
    context.removeListener(this);
    rows = new Vector();
  }
}
