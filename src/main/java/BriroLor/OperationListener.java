package BriroLor;

import belvomex.RSBException;

/**
 * Receives each item an operation called through RequestContext.invoke gives back.
 */
interface OperationListener {
  /**
   * Called for each item the invoked operation gives back, with the caller's context.
   */
  void loadProfiles(RequestContext context, NamespaceAttributes item) throws RSBException;
}
