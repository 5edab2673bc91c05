package BriroLor;

import belvomex.RSBException;

/**
 * A path XmlPathBuilder could not add.
 */
public class XmlPathException extends RSBException {
  private static final long serialVersionUID = 1L;

  public XmlPathException(String message) {
    // Every such error carries the code "rsb:xpath".
    super("rsb:xpath", message);
  }
}
