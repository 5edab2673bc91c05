package BriroLor;

import belvomex.RSBException;

/**
 * A handler that writes its output through a RequestContext, as SetInstruction does.
 */
interface ValueWriter {
  abstract void write2(RequestContext c) throws RSBException;
  abstract String getName();
}
