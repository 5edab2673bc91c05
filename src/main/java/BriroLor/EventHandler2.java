package BriroLor;

/**
 * Receives the events of a socket server adapter.
 */
public interface EventHandler2 {
  void onStatus(int code, String message);

  void onRecord(String name, int code, String value);

  void onData(byte[] data, boolean last);

  void onWarning(int code, String message);

  void onInfo(int code, String message);

  void onDone();
}
