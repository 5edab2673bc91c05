package BriroLor;

/**
 * The web request a script runs for, as the engine reads it.
 */
interface RequestAccess {
  String getRequestPath();

  boolean isAuthenticated();
}
