package BriroLor;

/**
 * A registered extension: a Java class, or an operation defined in a script file.
 */
public class ExtensionEntry {
  public Class type;
  public String script;
  public String name;
  public int kind;

  public ExtensionEntry(Class type, int kind) {
    this.type = type;
    this.kind = kind;
    this.name = type.getName();
  }

  public ExtensionEntry(String script, String name) {
    this.script = script;
    this.name = name;
    this.kind = ExtensionLoader.OPERATION_KIND;
  }
}
