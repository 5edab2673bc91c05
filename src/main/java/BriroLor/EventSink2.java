/*
 * Declares void callbacks that hand an implementer byte chunks, flag arrays, numeric codes and
 * string values; since nothing is returned, any result stays in the implementer's own state.
 */
package BriroLor;

/**
 * Receives data and status callbacks.
 */
public interface EventSink2 {

    public void onFileChunk(byte[] a, String url, long id, int status_code);

    public void onFlags(String[] name_then_cast, boolean[] bit_names);

    public void onBits(int error_number, boolean[] urls);

    public void onCode(int times);

    /**
     * These match the onCode and onCodeText signatures in OutputSink, so one class can implement
     * both.
     */
    public void onCodeText(int status_code, String now);

    public void onBytes(byte[] starting_index);

    public void onText(String attr_val);

    public void onEntry(String ee, String mon, String dom, boolean pretty);

    public void onFolder(String folder);

    public void onList(String exp, String[] vals);

    public void onFile(String date);

    public void onLink(String url);

    public void onPath(String file);

    public void onRecord(String start, String workbook, String worksheet, boolean error);

    public void onPair(String attr_name, String attr_val);
}
