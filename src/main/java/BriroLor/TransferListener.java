/*
 * Declares eleven callbacks: messages, file events, error events, name and value pairs, named flag
 * arrays, listing entries with a last-entry flag, start and end by id, data chunks with a
 * position, a count and a buffer, bare codes, and coded details.
 */
package BriroLor;

/**
 * Receives the events of a transfer.
 */
public interface TransferListener {
    void onMessage(int type, String message);

    void onFileEvent(String file, int size, String attributes);

    void onErrorEvent(int code, String error);

    void onPair(String name, String value);

    void onFlags(String name, boolean[] values);

    void onEntry(String type, String name, String permissions, String misc1, String misc2, boolean isLast);

    void onStart(int id);

    void onEnd(int id);

    void onChunk(int id, long pos, int left, byte[] buf);

    void onCode(int code);

    void onDetail(int code, String message);
}
