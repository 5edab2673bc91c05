package BriroLor;

/**
 * Events of an archive operation: an entry starts (the handler may cancel it) and ends, a
 * warning, and each block of data with the bytes done so far and the percentage done.
 */
public interface ProgressBase {
    /**
     * Setting cancel[0] asks for the entry to be cancelled.
     */
    void onStatus(int index, boolean[] cancel);

    void onCount(int index);

    void onEvent(String message, int code, int index, String name, boolean[] cancel);

    void onDataReceived(byte[] data, String name, long bytesRead, int percent);
}
