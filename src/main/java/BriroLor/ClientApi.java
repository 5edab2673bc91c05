package BriroLor;

/**
 * This interface receives progress notifications.
 */

public interface ClientApi {
  /**
   * Reports the current progress.
   *
   * @param progress The progress value.
   *
   */
  public void onProgress(int progress);
}
