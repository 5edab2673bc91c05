package BriroLor;

/**
 * An operation as its description gives it: its name, the HTTP methods it answers, its
 * properties and its rsb:info text.
 */
public class Operation {
  public String name;
  public String methods = "";
  public String properties = "";
  private String info = "";

  public Operation(String name) {
    this.name = name;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public String getInfo() {
    return info;
  }

  /**
   * Reads the info text (an operation's info(), whose attribute values may be unquoted) as the
   * engine reads a script's rsb:info, so that toXml gives it as well-formed XML.
   */
  public void bind(RequestContext context) throws belvomex.RSBException {
    OperationInfo read = read(info, context);
    // Info that holds no rsb:info keeps its text unchanged.
    if (read != null)
      info = read.getInfo();
  }

  /** The info text read as the engine reads a script's rsb:info; null when it holds none. */
  static OperationInfo read(String info, RequestContext context) throws belvomex.RSBException {
    // The running script's path is passed along when known, otherwise null.
    ScriptFile script = new ScriptFile(context == null || context.script == null ? null : context.script.path);
    // Not strict, so attribute values without quotes are still accepted.
    script.strictMode = false;
    // The rsb:script root lets info made of several elements parse as one document.
    script.text = "<rsb:script xmlns:rsb=\"" + ScriptFile.NAMESPACE + "\">" + info + "</rsb:script>";
    script.parse();
    return script.document.handler instanceof ScriptSection ? ((ScriptSection) script.document.handler).getInfo() : null;
  }

  public String toXml() {
    return getInfo();
  }
}
