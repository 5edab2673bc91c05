package BriroLor;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import belvomex.RSBBasicItem;
import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * The script engine as the driver uses it: one run at a time, with the host's items, the
 * call's parameters as _input and the attached collectors, started by setCommand. Relative
 * script paths start at the base folder. The source item keeps values across runs.
 */
public class RsbSession {
  private ExtensionRegistry registry;
  private String baseDirectory;
  private ExecutionArgs execution;
  private NamespaceAttributes source = new NamespaceAttributes("_session");

  public RsbSession(ExtensionRegistry registry, String baseDirectory) {
    // A null registry becomes an empty one.
    this.registry = registry == null ? new ExtensionRegistry() : registry;
    this.baseDirectory = baseDirectory;
    reset();
  }

  /** Starts afresh: new items, no parameters, no collectors. */
  public void reset() {
    // A new ExecutionArgs drops the previous run's items, input, listeners and log file. The
    // source item is kept.
    execution = new ExecutionArgs(new RequestContext(registry));
  }

  public RSBContext getExecution() {
    return execution;
  }

  public void attach(RSBCallback listener) {
    execution.getContext().addListener(listener);
  }

  public RSBItem getSource() {
    return source;
  }

  public RSBItem getTarget() {
    // This is the current context's _input, so after reset it is a new, empty item.
    return execution.getContext().getItem("_input");
  }

  /** The host's items; the connection's Logfile becomes the log file of the run. */
  public void setItems(RSBBasicItem[] items) throws RSBException {
    for (int i = 0; i < items.length; i++) {
      execution.getContext().setHostItem(items[i]);
      // Only an item named exactly "_connection" sets the log file; a later one replaces it.
      if (items[i].getName().equals("_connection"))
        execution.getContext().options.logFile = items[i].getAttr("Logfile");
    }
  }

  /**
   * The parameters become the attributes of _input. Their @x-http-method sets the method the
   * rsb:script sections choose by, and @info asks for the script's description.
   */
  public void setParams(Hashtable params) throws RSBException {
    RequestContext context = execution.getContext();
    NamespaceAttributes input = context.getItem("_input");
    for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      Object value = params.get(name);
      // A null parameter value is stored as null, and any other value as its toString.
      input.replaceValue(name, value == null ? null : value.toString());
      if (name.equalsIgnoreCase("@x-http-method") && value != null)
        context.getData().replaceValue("data:httpmethod", value.toString().toLowerCase());
      else if (name.equalsIgnoreCase("@info"))
        context.page.action = "info";
    }
  }

  /** Runs the script file at path; a name that is no script file runs as the operation of that name. */
  public void setCommand(String path) throws RSBException {
    File file = new File(path);
    // Without a base folder, a relative path resolves against the working directory, as
    // java.io.File does.
    if (!file.isAbsolute() && baseDirectory != null)
      file = new File(baseDirectory, path);
    String lower = path.toLowerCase();
    // The extension is checked on the path as given. A missing file named .rsb or .rsd does not
    // fall back to an operation; it fails when read.
    if (!file.exists() && !lower.endsWith(".rsb") && !lower.endsWith(".rsd")) {
      RequestContext context = execution.getContext();
      // The operation gets new ExecutionArgs over the same context, so it shares items and
      // listeners.
      context.findOperation(path).exec(new ExecutionArgs(context));
      return;
    }
    ScriptFile script = new ScriptFile(file.getPath());
    script.parse();
    // Set only after a successful parse.
    execution.getContext().page.fileName = file.getPath();
    script.runWith(execution.getContext());
  }

  public void close() {
    // Closing only resets, so the session can run again.
    reset();
  }
}
