/*
 * Callbacks through which a producer reports its progress: leveled messages and errors, file
 * events and status, pass start and end, details, key/value pairs, flag arrays, entries and byte
 * chunks.
 */
package BriroLor;

public interface DataSink
{
    void onMessage(int level, String msg);
    void onFileEvent(String file, int action, String line);
    void onErrorEvent(int level, String err);
    void onStart(int pass);
    void onDetail(int index, String raw);
    void onPair(String key, String val);
    void onFlags(String tag, boolean[] bits);
    void onEntry(String id, String headers, String typ, String pass, String args, boolean out);
    void onEnd(int pass);
    void onFileStatus(String fname, int written, String state);
    void onChunk(int idx, long gap, int n, byte[] body);
}
