/*
 * Callback interface for info, record, warning and error events, plus data and buffer chunks, each
 * flagged when it is the last.
 */
package BriroLor;

public abstract interface ByteStreamListener {
    public abstract void onInfo(int code, String message);

    public abstract void onRecord(String name, int code, String value);

    public abstract void onWarning(int code, String message);

    public abstract void onError(int code, String message);

    public abstract void onData(byte[] data, boolean last);

    public abstract void onBuffer(byte[] data, boolean last);
}
