package BriroLor;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Runs scripts outside a driver call, as the event scripts run: each in a context of its own
 * whose pushed items go to the given callback.
 */
public class ScriptServer {
  private ExtensionRegistry registry;
  private String rootDirectory;

  public ScriptServer(ExtensionRegistry registry, String rootDirectory) {
    // A null registry is replaced with a new ExtensionRegistry, so every context this server makes
    // gets a registry.
    this.registry = registry == null ? new ExtensionRegistry() : registry;
    this.rootDirectory = rootDirectory;
  }

  public String getRootDirectory() {
    return rootDirectory;
  }

  public RSBContext createContext(RSBCallback results, NamespaceAttributes input, NamespaceAttributes output) {
    RequestContext context = new RequestContext(registry);
    context.getScriptContext().basePath = rootDirectory;
    // With no input given, the context's own _input item is used; with no output given, a new _out
    // item is created.
    return new ExecutionArgs(context, input == null ? context.getItem("_input") : input,
        output == null ? new NamespaceAttributes("_out") : output, null, results);
  }

  /** The parameters become the input of the script. */
  public void bindParams(RSBContext script, RSBItem params) throws RSBException {
    // Null params leave the input item exactly as the context created it.
    if (params != null)
      script.getInputItem().copyFrom(params);
  }
}
