package BriroLor;

/**
 * Why the driver runs a script.
 */
public enum CallType {
  /**
   * Each constant names the kind of request a script run serves.
   */
  CALL_CONNECT, CALL_DISCONNECT, CALL_INFO, CALL_OPERATION, CALL_TABLE_DATA, CALL_TABLE_META
}
