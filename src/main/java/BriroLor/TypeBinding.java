package BriroLor;

/**
 * Holds a type together with its name and alias.
 */
class TypeBinding {
  public Class type;
  public String name;
  public String alias;
}
