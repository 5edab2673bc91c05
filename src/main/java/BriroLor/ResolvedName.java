package BriroLor;

/**
 * A name resolved in a library: the name, its kind and the class found for it.
 */
class ResolvedName {
  public String name;
  /**
   * The kind code, as given by whatever resolved the name.
   */
  public int type;
  /**
   * The class found for name.
   */
  public Class value;

  ResolvedName(String name, int type, Class value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }
}
