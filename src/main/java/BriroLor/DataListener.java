/*
 * Callback interface that receives a progress percentage and data items, each given as an id, a
 * name and raw bytes.
 */
package BriroLor;

public interface DataListener {
    void onProgress(int percent);

    void onData(int id, String name, byte[] bytes);
}
