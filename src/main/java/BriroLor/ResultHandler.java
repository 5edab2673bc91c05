package BriroLor;

/**
 * Receives what a datagram channel takes in: the packets and the errors met while receiving.
 */
public interface ResultHandler {
  /**
   * Called once for each packet taken in, with the host and port given for it.
   */
  void onData(byte[] data, String host, int port);

  /**
   * Reports a receive error as a code and its text.
   */
  void onError(int code, String text);
}
