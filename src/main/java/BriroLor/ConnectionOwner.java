package BriroLor;

/**
 * Owner of several connections: receives each one's events tagged with its session ID.
 */
public interface ConnectionOwner {
  /**
   * Each event carries the session ID of the connection it concerns.
   */
  void onClosed(String sessionId);

  void reportCode(Object sessionId, int code, String reason);

  /**
   * isText tells text data from binary data.
   */
  void onData(Object sessionId, byte[] data, boolean isText);

  void reportError(Object sessionId, int code, String description);

  void reportStatus(Object sessionId, int code, String description);

  void onEntry(String sessionId, byte[] key, String type, String data, String name, boolean[] flags);

  void onLine(String sessionId, String line);
}
