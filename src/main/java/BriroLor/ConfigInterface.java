package BriroLor;

/**
 * Events of an ArchiveEngine: a failure (code and text) and the status of a file (code, its index
 * in the work and its name).
 */
public interface ConfigInterface {
  void notifyProgress(int code, String message);

  /**
   * index counts files in the work; message carries the file's name.
   */
  void notifyStatus(int statusCode, int index, String message);
}
