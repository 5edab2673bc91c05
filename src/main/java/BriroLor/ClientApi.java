package BriroLor;

/**
 * This interface receives progress notifications.
 */

public interface ClientApi {
  /**
   * Reports the current progress.
   *
   * @param var_progress The progress value.
   *
   */
  public void onProgress(int var_progress);
}
