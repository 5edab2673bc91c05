package BriroLor;

import belvomex.RSBException;

/**
 * Ends the running script without an error (rsb:exit); the rsb:script handler swallows it.
 */
public class ScriptExitException extends RSBException {
  private static final long serialVersionUID = 1L;

  public ScriptExitException() {
    // runWith catches this code path, so the run ends normally.
    super("rsb:exit", "The script exited.");
  }
}
