/*
 * Declares the callbacks a producer invokes to report counts, messages, warnings, notes, errors,
 * named values, records, fields, links and groups, ending with onFinish. onLink and onGroup also
 * receive a one-element boolean array named cancel that the listener can write to.
 */
package BriroLor;

public interface AgentListener {
    public void onCount(int count);

    void onMessage(int code, String message);

    public void onNamedValue(String name, int index, String value);

    public void onWarning(int code, String message);

    public void onNote(int code, String message);

    public void onLink(String name, String source, String target, boolean[] cancel);

    public void onRecord(String name, String type, String value, String path, int index, String source, String target, String owner, String group, String comment);

    public void onError(int code, String message);

    public void onField(String name, String type, String value, int index, String description);

    public void onGroup(String name, String description, boolean[] cancel);

    public void onFinish();
}
