package BriroLor;

/**
 * Receives the events of a POP3 client: replies, transfers, message listings and headers.
 */
public interface Pop3Listener {
    void onError(String sender, int code, String description);
    void onStartTransfer(int direction);
    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data, boolean endOfMessage);
    void onEndTransfer(int direction);
    void onResponse(int direction, String response);
    void onMessageInfo(int messageNumber, String messageId, int size);
    void onMessage(int messageNumber, String message);
    void onHeader(String name, String value);
}
