package BriroLor;

/**
 * Receives the events of a TftpClient.
 */
public interface Listener {
    void onError(int code, String description);

    /**
     * operation is a numeric code of the TftpClient.
     */
    void onStart(int operation);

    void onProgress(int percent);
}
