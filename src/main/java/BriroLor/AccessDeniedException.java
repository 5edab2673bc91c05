package BriroLor;

import belvomex.RSBException;

/**
 * A request refused by rsb:restrict after the 401 answer was sent; carries the refusal.
 */
public class AccessDeniedException extends RSBException {
  private static final long serialVersionUID = 1L;

  public AccessDeniedException(RSBException refusal) {
    // The code, message and details are copied so callers read the refusal's own values, and
    // initCause keeps the refusal itself as the cause.
    super(refusal.getCode(), refusal.getMessage(), refusal.getDetails());
    initCause(refusal);
  }
}
