package BriroLor;

import belvomex.RSBException;

/**
 * A script file whose root is rsb:script (or rsb:connector): root and parser give its handler.
 */
public class ScriptReader extends ScriptFile {
  public ScriptSection root;
  public ScriptSection parser;

  public ScriptReader(String path) {
    super(path);
  }

  @Override
  public void parse() throws RSBException {
    super.parse();
    // A handler that is not a ScriptSection leaves root null; parser always starts out as the same
    // section as root.
    root = document.handler instanceof ScriptSection ? (ScriptSection) document.handler : null;
    parser = root;
  }
}
