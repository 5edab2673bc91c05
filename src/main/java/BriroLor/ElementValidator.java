package BriroLor;

/**
 * Checks the parent of a keyword that may only stand inside another element.
 */
class ElementValidator {
  static void validate(ContextInfo parent) throws FormatException {
    // A null parent means the element is the root of the script.
    if (parent == null)
      throw new FormatException("rsb:script", "This keyword can not be used as the root of a script.", null);
  }
}
