package BriroLor;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * An operation written in script: the script file runs with the caller's input as _input, and
 * every item it pushes becomes an output item of the call.
 */
public class CompoundOperation implements RSBOperation {
  private String script;
  private String name;

  public CompoundOperation(String script, String name) {
    this.script = script;
    this.name = name;
  }

  public String info() {
    return "<rsb:info title='" + name + "'/>";
  }

  public void exec(final RSBContext context) throws RSBException {
    // A new ScriptFile is built per call, so a strictMode copied from one caller never carries
    // over to the next call.
    ScriptFile file = new ScriptFile(script);
    RequestContext inner = new RequestContext();
    // Otherwise the script runs in a new empty RequestContext, without a caller's registry or host
    // items.
    if (context instanceof ExecutionArgs) {
      // A called script is read as its caller was, finds the same extensions and reads the same host items.
      RequestContext caller = ((ExecutionArgs) context).getContext();
      if (caller.script != null)
        file.strictMode = caller.script.strictMode;
      inner = new RequestContext(caller.getRegistry());
      inner.copyHostItems(caller);
    }
    // Parsing comes after strictMode is set, because the mode governs how the file is read.
    file.parse();
    inner.getItem("_input").copyFrom(context.getInputItem());
    // Each pushed item is copied into the caller's output item and pushed at once, so outputs keep
    // the script's order.
    inner.addListener(new RSBCallback() {
      public void fireItem(RSBItem item) throws RSBException {
        context.getOutputItem().copyFrom(item);
        context.pushItem();
      }
    });
    file.runWith(inner);
  }
}
