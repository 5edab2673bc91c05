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

  public String toXml() {
    return getInfo();
  }
}
