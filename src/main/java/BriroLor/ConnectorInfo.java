package BriroLor;

import java.util.Vector;

/**
 * A connector read from an .rsb file whose root is rsb:connector: its description and its
 * script sections, one per operation.
 */
class ConnectorInfo {
  public ModuleInfo info = new ModuleInfo();
  /**
   * One entry per script section, each an operation.
   */
  public Vector sections = new Vector();
}
