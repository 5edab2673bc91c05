package BriroLor;

/**
 * A class a library holds, found by name without being loaded.
 */
class ClassDefinition {
  /**
   * Only the name and the owning library are kept; no class is loaded here.
   */
  public String name;
  public Library library;

  ClassDefinition(String name, Library library) {
    this.name = name;
    this.library = library;
  }
}
