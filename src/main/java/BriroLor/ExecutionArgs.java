package BriroLor;

import java.io.File;
import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * What an operation receives when it is called: its input, output and meta items, and the way
 * back to the running script. Each pushItem hands a copy of the output to the callback, or
 * without one to the script's listeners.
 */
public class ExecutionArgs implements RSBContext {
  private RequestContext context;
  private NamespaceAttributes input;
  private NamespaceAttributes output;
  private NamespaceAttributes meta;
  private RSBCallback callback;
  /** The first ns prefix of the called operation's info: its output names carry it. */
  String outputPrefix;

  public ExecutionArgs(RequestContext context) {
    // The input is whatever the request holds as _input. The output starts as a new _out item, and
    // with no callback, pushItem sends it to the request.
    this(context, context.getItem("_input"), new NamespaceAttributes("_out"), null, null);
  }

  public ExecutionArgs(RequestContext context, NamespaceAttributes input, NamespaceAttributes output,
      NamespaceAttributes meta, RSBCallback callback) {
    this.context = context;
    this.input = input;
    this.output = output;
    // A missing meta gets an empty _meta item, so getMetaItem never gives null.
    this.meta = meta == null ? new NamespaceAttributes("_meta") : meta;
    this.callback = callback;
  }

  /**
   * Reads the operation's info as a script's rsb:info is read: the input gets the declared
   * defaults (the operation checks its required inputs itself), and the outputs the first ns
   * prefix; they read back unprefixed too.
   */
  void readInfo(RSBOperation op) throws RSBException {
    OperationInfo info = Operation.read(op.info(), context);
    if (info == null)
      return;
    // From here on the input is the one readDetails returns, with the declared defaults filled in.
    input = info.readDetails(input, context);
    outputPrefix = info.getDefaultPrefix();
    // Without an ns declaration, outputs stay unprefixed.
    if (outputPrefix != null)
      output.addDefaultPrefixes(new String[] {outputPrefix});
  }

  public RequestContext getContext() {
    return context;
  }

  public RequestContext getRequestContext() {
    return context;
  }

  public RSBItem getInputItem() {
    return input;
  }

  public RSBItem getOutputItem() {
    return output;
  }

  public RSBItem getMetaItem() {
    return meta;
  }

  public int getInputCount(String name) throws RSBException {
    return input.getAttrCount(name);
  }

  public String getInput(String name) throws RSBException {
    return input.getAttr(name);
  }

  public String getInput(String name, int index) throws RSBException {
    return input.getAttr(name, index);
  }

  public void setOutput(String name, String value) throws RSBException {
    output.setAttr(prefixed(name), value);
  }

  public void setOutput(String name, String value, int index) throws RSBException {
    output.setAttr(prefixed(name), value, index);
  }

  private String prefixed(String name) {
    // A name with its own prefix is left as it is. With prefix "p", "id" becomes "p:id" and "q:id"
    // stays "q:id".
    return outputPrefix == null || name.indexOf(':') >= 0 ? name : outputPrefix + ":" + name;
  }

  public void clear(String name) throws RSBException {
    output.clearAttrs(name);
  }

  public RSBItem createItem() {
    return new NamespaceAttributes();
  }

  public void pushItem() throws RSBException {
    // Without a callback, the output goes to the request, which passes it to the script's
    // listeners.
    if (callback != null) {
      // The callback gets the result of copy() with a Vector of its own for the default prefixes,
      // not output itself.
      NamespaceAttributes item = output.copy();
      item.setDefaultPrefixes(new Vector(output.getDefaultPrefixes()));
      callback.fireItem(item);
    } else
      context.pushItem(output);
  }

  public void pushItem(String name, String value) throws RSBException {
    setOutput(name, value);
    pushItem();
  }

  /** A path relative to the running script's folder (or the host's base path) made absolute. */
  public String mapPath(String path) throws RSBException {
    File file = new File(path);
    // A relative path resolves against the running script's folder first, then against the host's
    // base path, and otherwise against the working directory.
    if (!file.isAbsolute() && context.script != null && context.script.path != null) {
      File folder = new File(context.script.path).getAbsoluteFile().getParentFile();
      if (folder != null)
        file = new File(folder, path);
    } else if (!file.isAbsolute() && context.getScriptContext().basePath != null) {
      file = new File(context.getScriptContext().basePath, path);
    }
    return file.getAbsolutePath();
  }

  public void call(String operation) throws RSBException {
    call(operation, input, null, null, null);
  }

  public void call(String operation, RSBItem input) throws RSBException {
    call(operation, input, null, null, null);
  }

  public void call(String operation, RSBItem input, RSBCallback callback) throws RSBException {
    call(operation, input, callback, null, null);
  }

  public void call(String operation, RSBItem input, RSBCallback callback, RSBItem output) throws RSBException {
    call(operation, input, callback, output, null);
  }

  /** Without a callback, the called operation's items are pushed as this operation's output. */
  public void call(String operation, RSBItem input, RSBCallback callback, RSBItem output, RSBItem meta) throws RSBException {
    if (callback == null) {
      // Each item is copied into this operation's output and pushed on. The inner code names
      // ExecutionArgs.this.output because the parameter output hides the field.
      callback = new RSBCallback() {
        public void fireItem(RSBItem item) throws RSBException {
          ExecutionArgs.this.output.copyFrom(item);
          pushItem();
        }
      };
    }
    // Items that are not NamespaceAttributes are converted first, and null stays null.
    context.call(operation, toAttributes(input), callback, toAttributes(output), toAttributes(meta));
  }

  /** Runs a script file with the given input and gives the items it pushes. */
  public RSBItem[] getFeed(String url, RSBItem input) throws RSBException {
    ScriptFile file = new ScriptFile(mapPath(url));
    file.parse();
    // The feed runs in a RequestContext of its own, sharing only the registry.
    RequestContext inner = new RequestContext(context.getRegistry());
    if (input != null)
      inner.getItem("_input").copyFrom(input);
    final Vector items = new Vector();
    // Collects every pushed item in push order.
    inner.addListener(new RSBCallback() {
      public void fireItem(RSBItem item) {
        items.addElement(item);
      }
    });
    file.runWith(inner);
    RSBItem[] feed = new RSBItem[items.size()];
    items.copyInto(feed);
    return feed;
  }

  public Object getService(String name) {
    return context.lookup(name);
  }

  private static NamespaceAttributes toAttributes(RSBItem item) throws RSBException {
    // Null and NamespaceAttributes pass as they are. Any other item is copied into a new
    // NamespaceAttributes.
    if (item == null || item instanceof NamespaceAttributes)
      return (NamespaceAttributes) item;
    NamespaceAttributes copy = new NamespaceAttributes();
    copy.copyFrom(item);
    return copy;
  }
}
