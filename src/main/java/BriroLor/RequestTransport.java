package BriroLor;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Sends a request item to a script file: send gives the item, sendFile runs the script with
 * it as _input. Without a session of its own it runs scripts from the primary folder, or the
 * secondary one when no primary is given.
 */
public class RequestTransport {
  private RsbSession session;
  private RSBItem request;

  public RequestTransport(RsbSession session) {
    this.session = session;
  }

  public RequestTransport(String primary, String secondary) {
    // The primary folder is used whenever it is non-null.
    this(new RsbSession(null, primary != null ? primary : secondary));
  }

  public RSBItem newRequest() {
    return new NamespaceAttributes("_input");
  }

  /**
   * Kept only until the next sendFile; a second send replaces the first.
   */
  public void send(RSBItem item) {
    request = item;
  }

  public void sendFile(String path) throws RSBException {
    session.reset();
    if (request != null)
      session.getTarget().copyFrom(request);
    // The item is used once, so a later sendFile without a new send copies nothing.
    request = null;
    session.setCommand(path);
    session.reset();
  }
}
