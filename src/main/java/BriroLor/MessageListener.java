/*
 * Declares callbacks for records, errors, warnings, progress, chunk positions with percentages,
 * and counts.
 */
package BriroLor;

public interface MessageListener {

  void onRecord(String name, int code, String value);

  void onError(int code, String message);

  void onWarning(int code, String message);

  void onProgress(int progress);

  void onChunk(int index, long position, int percent);

  void onCount(int count);
}
