package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:exit: ends the script here.
 */
class ExitTag implements ValueWriter {
  ExitTag(ContextInfo element) {
  }

  public void write2(RequestContext context) throws RSBException {
    throw new ScriptExitException();
  }

  public String getName() {
    return "";
  }
}
