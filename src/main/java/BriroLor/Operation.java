package BriroLor;

/**
 * An operation as its script describes it: the HTTP methods it answers, its properties and its
 * rsb:info text.
 */
public abstract class Operation {
  public String methods = "";
  public String properties = "";

  public abstract String getInfo();
}
