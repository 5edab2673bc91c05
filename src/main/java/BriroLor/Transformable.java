package BriroLor;

/**
 * A handler that takes over the handlers of its child elements once each child is read.
 */
interface Transformable {
  /**
   * Called for each child once it is read; the handler may take the child out of the element.
   */
  void register(ContextInfo child) throws FormatException;
}
