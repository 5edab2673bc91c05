package BriroLor;

/**
 * Receives each block of data as a copy produces it, with the input bytes read so far and the
 * percentage of the input done.
 */
public interface ProgressBase {
    void onDataReceived(byte[] data, String name, long bytesRead, int percent);
}
