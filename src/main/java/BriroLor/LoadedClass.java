package BriroLor;

/**
 * A class loaded from a library.
 */
class LoadedClass {
  /**
   * The Class of the loaded type; null until it is set.
   */
  public Class type;
}
