/*
 * Void callbacks for a revision, a status code with text, an error number and data.
 */
package BriroLor;

public interface OutputSink {

    public void onCode(int revision);

    public void onCodeText(int status_code, String description);

    public void onError(int message);

    public void onData(int start, long age, int maximum_length, byte[] name_list);
}
