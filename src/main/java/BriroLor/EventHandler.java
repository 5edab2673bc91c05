/*
 * Callback interface for status codes and counts, info, warning and error messages, named records,
 * key/value pairs, flag arrays, described links, and data blocks given with index, offset and
 * length.
 */
package BriroLor;

public abstract interface EventHandler {
    public abstract void onInfo(int code, String message);

    public abstract void onRecord(String name, int code, String value);

    public abstract void onWarning(int code, String message);

    public abstract void onPair(String key, String value);

    public abstract void onFlags(String name, boolean[] flags);

    public abstract void onLink(String name, String value, String type, String format, String description, boolean required);

    public abstract void onCount(int count);

    public abstract void onBlock(int index, long offset, int length, byte[] data);

    public abstract void onStatus(int status);

    public abstract void onError(int code, String message);
}
