package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import belvomex.RSBBasicItem;
import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * The state of one script run: its items, variable frames, output stream, pushed items and the
 * extensions it calls. A value reference "item.attr" names an attribute of an item; a bare name
 * is a variable of the current frames (such as _attr inside rsb:enum) or else an attribute of
 * the default item (the output of the innermost rsb:call).
 */
public class RequestContext implements ExtensionContext {

  /** Request-wide facts the rsb:script handler records. */
  public static class Page {
    public Hashtable infos = new Hashtable();
    public String action;
    public String format;
    public String fileName;
    public String userName;
    /** Set for scripts the engine runs itself, such as events, which no restriction holds. */
    public boolean unlocked;
  }

  public static class Options {
    public boolean resetInput = true;
    /** Whether items written as a feed go one element to a line. */
    public boolean formatOutput = true;
    public String logFile;
    public boolean useCache;
    public boolean useSchema;
    /** The profile database the rsbProfile operation keeps its values in, and its JDBC driver class. */
    public String profileConnection;
    public String profileProvider;
  }

  /** Where the host keeps its extensions (rootDir) and the folder of the running script (contextDir). */
  public static class Environment {
    public String rootDir;
    public String contextDir;
  }

  /** How the host runs its scripts: from files, with relative paths from basePath. */
  public static class ScriptContext {
    public boolean loadFromFile;
    public String basePath;
  }

  public static class Response {
    public Hashtable headers = new Hashtable();
    public String contentType;
    /** The result format an operation chose for the response, such as "odata_json". */
    public String format;
    /** The script sections running, innermost on top. */
    public Stack sections = new Stack();

    /**
     * A null table is ignored; keys already present are overwritten.
     */
    public void addHeaders(Hashtable more) {
      if (more != null)
        headers.putAll(more);
    }
  }

  public Page page = new Page();
  private ScriptContext scriptContext = new ScriptContext();
  public Options options = new Options();
  public ScriptFile script;
  public LogWriter log = new LogWriter();
  public OutputStream feedOutput;
  /**
   * An in-memory buffer by default, so clear can take back output until setOutputStream puts
   * another stream here.
   */
  private OutputStream output = new ByteArrayOutputStream();
  public Response response = new Response();
  private Hashtable items = new Hashtable();
  private Hashtable hostItems = new Hashtable();
  /**
   * Never empty: the constructor pushes a bottom frame and popFrame keeps it.
   */
  private Stack frames = new Stack();
  /**
   * Never empty: the constructor pushes _out1 and popDefaultItem keeps it.
   */
  private Stack defaultItems = new Stack();
  private Vector listeners = new Vector();
  private Hashtable services = new Hashtable();
  private ExtensionRegistry registry;
  private ExtensionLoader loader = new ExtensionLoader(null, false, log);
  private int position;
  /**
   * Set only by interrupt and never cleared; checkInterrupted acts on it.
   */
  private boolean interrupted;

  public RequestContext() {
    this(new ExtensionRegistry());
  }

  public RequestContext(ExtensionRegistry registry) {
    this.registry = registry;
    services.put("file.service", new LocalFileService());
    services.put("log.service", new LogServiceAdapter(this));
    frames.push(new Hashtable());
    defaultItems.push(getItem("_out1"));
  }

  public ExtensionRegistry getRegistry() {
    return registry;
  }

  public ExtensionLoader getLoader() {
    return loader;
  }

  // Items

  /** The named item, made empty on first use. */
  public NamespaceAttributes getItem(String name) {
    // Created on first use and stored, so later calls return the same object. Provided names get
    // their own item classes.
    NamespaceAttributes item = (NamespaceAttributes) items.get(name);
    if (item == null) {
      item = provided(name);
      items.put(name, item);
    }
    return item;
  }

  private static boolean isProvided(String name) {
    return name.equals(RequestScope.REQUEST_PREFIX) || name.equals(HttpHeadersMap.HEADERS_NAME) || name.equals(ProfileStore.PROFILE_SUFFIX);
  }

  /** The items of the web request and of the rsbProfile operation. */
  private NamespaceAttributes provided(String name) {
    if (name.equals(RequestScope.REQUEST_PREFIX))
      return new RequestScope();
    if (name.equals(HttpHeadersMap.HEADERS_NAME))
      return new HttpHeadersMap(this);
    if (name.equals(ProfileStore.PROFILE_SUFFIX))
      return new ProfileStore(this);
    return new NamespaceAttributes(name);
  }

  /** The named item, or null; an item the host provides is read into an item of its own. */
  public NamespaceAttributes findItem(String name) throws RSBException {
    // A stored item wins over a host item. Apart from the provided names, nothing is created here.
    NamespaceAttributes item = (NamespaceAttributes) items.get(name);
    RSBBasicItem host = (RSBBasicItem) hostItems.get(name);
    if (item == null && host == null && isProvided(name))
      item = getItem(name);
    if (item == null && host != null) {
      // A host item is copied into a new, unstored item on each call. Null attribute values are
      // skipped, and changes to the copy are not kept.
      item = new NamespaceAttributes(name);
      String[] names = host.listAttrs();
      for (int i = 0; i < names.length; i++) {
        String value = host.getAttr(names[i]);
        if (value != null)
          item.replaceValue(names[i], value);
      }
    }
    return item;
  }

  public void putItem(NamespaceAttributes item) {
    items.put(item.getName(), item);
  }

  public NamespaceAttributes getNamespace(String name) {
    return getItem(name);
  }

  public NamespaceAttributes getData() {
    return getItem("_data");
  }

  /** The input of the run, which rsb:info reads the declared inputs from. */
  public NamespaceAttributes getArguments() {
    return getItem("_input");
  }

  public NamespaceAttributes getDefaultItem() {
    return (NamespaceAttributes) defaultItems.peek();
  }

  public void pushDefaultItem(NamespaceAttributes item) {
    defaultItems.push(item);
  }

  public void popDefaultItem() {
    // Keeps the bottom item, so getDefaultItem always has one to return.
    if (defaultItems.size() > 1)
      defaultItems.pop();
  }

  /** Sends a copy of the item to every listener: the driver's collector or a calling operation. */
  public void pushItem(NamespaceAttributes item) throws RSBException {
    // All listeners share one copy. The list is cloned so a listener may add or remove listeners
    // during fireItem without upsetting this loop.
    NamespaceAttributes copy = item.copy();
    Vector targets = (Vector) listeners.clone();
    for (int i = 0; i < targets.size(); i++)
      ((RSBCallback) targets.elementAt(i)).fireItem(copy);
  }

  /** Pushes an item read back from a cache. */
  public void addItem(FeedInfo item) throws RSBException {
    pushItem(NamespaceAttributes.copyOf(item));
  }

  public NamespaceAttributes createItem() {
    return new NamespaceAttributes();
  }

  public NamespaceAttributes getMeta() {
    return getItem("_meta");
  }

  public void addListener(RSBCallback listener) {
    listeners.addElement(listener);
  }

  public void removeListener(RSBCallback listener) {
    listeners.removeElement(listener);
  }

  /** Resolves "item.attr", a variable or an attribute of the default item; null when absent. */
  public String getValue(String reference) throws RSBException {
    // Only a dot after the first character names an item. Only the first dot splits, so "a.b.c"
    // reads attribute "b.c" of item a.
    int dot = reference.indexOf('.');
    if (dot > 0) {
      String itemName = reference.substring(0, dot);
      RSBBasicItem host = (RSBBasicItem) hostItems.get(itemName);
      // The host item is read directly unless a script item of the same name exists.
      if (host != null && !items.containsKey(itemName))
        return host.getAttr(reference.substring(dot + 1));
      NamespaceAttributes item = findItem(itemName);
      return item == null ? null : item.getValue(reference.substring(dot + 1), true);
    }
    // Innermost frame first, so an inner variable hides an outer one with the same name.
    for (int i = frames.size() - 1; i >= 0; i--) {
      Object value = ((Hashtable) frames.elementAt(i)).get(reference);
      if (value != null)
        return value.toString();
    }
    return getDefaultItem().getValue(reference, true);
  }

  // Variable frames

  public void beginScope() {
    pushFrame();
  }

  public void pushFrame() {
    frames.push(new Hashtable());
  }

  public void popFrame() {
    // Keeps the bottom frame, so setVariable always has a frame to write to.
    if (frames.size() > 1)
      frames.pop();
  }

  public void setVariables(Hashtable variables) {
    if (variables != null)
      ((Hashtable) frames.peek()).putAll(variables);
  }

  /**
   * Writes to the innermost frame only, so the variable is gone after the next popFrame.
   */
  public void setVariable(String name, String value) {
    ((Hashtable) frames.peek()).put(name, value);
  }

  /** The script file a section runs from, which relative paths start at. */
  public void pushSource(Object source) {
    // Any other source leaves script unchanged.
    if (source instanceof ScriptFile)
      script = (ScriptFile) source;
  }

  // Output

  public OutputStream getOutputStream() {
    return output;
  }

  public void setOutputStream(OutputStream output) {
    this.output = output;
  }

  /** The output is a byte stream with no headers, so nothing needs preparing before it. */
  public void beginOutput() {
  }

  public void write(String text) throws RSBException {
    // Null output or null text writes nothing. Text is written as UTF-8.
    if (output == null || text == null)
      return;
    try {
      output.write(text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new RSBException("rsb:print", e.getMessage());
    }
  }

  /** Drops what was written so far, where the output can still be taken back. */
  public void clear() {
    // Any other stream keeps what was written.
    if (output instanceof ByteArrayOutputStream)
      ((ByteArrayOutputStream) output).reset();
  }

  public Response getResponse() {
    return response;
  }

  public ScriptContext getScriptContext() {
    return scriptContext;
  }

  public Options getSettings() {
    return options;
  }

  public Environment getEnvironment() {
    // A new object on each call. contextDir is the folder of the script file, or basePath when
    // there is no file path.
    Environment environment = new Environment();
    environment.rootDir = scriptContext.basePath;
    environment.contextDir = script == null || script.path == null ? scriptContext.basePath : new java.io.File(script.path).getAbsoluteFile().getParent();
    return environment;
  }

  // Run control

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public void interrupt() {
    interrupted = true;
  }

  public void checkInterrupted() throws RSBException {
    // Reports the position last set through setPosition.
    if (interrupted)
      throw new RSBException("rsb:interrupted", "The script was interrupted at line " + position + ".");
  }

  // Extensions

  public Object lookup(String serviceName) {
    return services.get(serviceName);
  }

  public void addService(String serviceName, Object service) {
    services.put(serviceName, service);
  }

  /** The operation of that name; a name ending in .rsb or .rsd is a script file to run. */
  public RSBOperation findOperation(String name) throws RSBException {
    String lower = name.toLowerCase();
    // The suffix test ignores case, so "A.RSB" also runs as a script file.
    if (lower.endsWith(".rsb") || lower.endsWith(".rsd"))
      return new CompoundOperation(new ExecutionArgs(this).mapPath(name), name);
    return loader.loadOperation(name, this);
  }

  /**
   * Calls an operation by name with input and options (its meta item). Each item it pushes goes
   * to the listener, or without one is pushed on to this context's listeners.
   */
  public void invoke(String operation, NamespaceAttributes input, final OperationListener listener, NamespaceAttributes output,
      NamespaceAttributes options) throws RSBException {
    RSBCallback callback = null;
    if (listener != null) {
      callback = new RSBCallback() {
        public void fireItem(RSBItem item) throws RSBException {
          // Each item is copied before it reaches the listener.
          listener.loadProfiles(RequestContext.this, NamespaceAttributes.copyOf((NamespaceAttributes) item));
        }
      };
    }
    call(operation, input, callback, output, options);
  }

  void call(String operation, NamespaceAttributes input, RSBCallback callback, NamespaceAttributes output,
      NamespaceAttributes meta) throws RSBException {
    RSBOperation op = findOperation(operation);
    // A missing input or output is replaced by a fresh empty item named _input or _out.
    ExecutionArgs args = new ExecutionArgs(this, input == null ? new NamespaceAttributes("_input") : input,
        output == null ? new NamespaceAttributes("_out") : output, meta, callback);
    args.readInfo(op);
    op.exec(args);
  }

  /**
   * Makes an item of the host (the driver's connection, query and update items) readable by
   * its name; its attributes are read when used.
   */
  public void setHostItem(RSBBasicItem host) {
    // Keyed by name, so a later host item with the same name replaces the earlier one.
    hostItems.put(host.getName(), host);
  }

  public void clearHostItems() {
    hostItems.clear();
  }

  /** A script called from a script reads the host items of its caller. */
  void copyHostItems(RequestContext caller) {
    // Adds to the host items already here and overrides any with the same name.
    hostItems.putAll(caller.hostItems);
  }
}
