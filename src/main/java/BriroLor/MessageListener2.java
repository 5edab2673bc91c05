/*
 * Callback interface for info, record, warning and error events, data chunks flagged when last,
 * and an onEnd call.
 */
package BriroLor;

public abstract interface MessageListener2 {
    public abstract void onInfo(int code, String message);

    public abstract void onRecord(String name, int code, String value);

    public abstract void onWarning(int code, String message);

    public abstract void onError(int code, String message);

    public abstract void onData(byte[] data, boolean last);

    public abstract void onEnd();
}
