/*
 * Receives broker messages, per-catalog record counts and broker errors.
 */
package BriroLor;

public interface ProgressListener2
{
  public void onMessage(int brokerId, String msg);

  public void onRecord(String catalog, int count, String msg);

  public void onError(int brokerId, String msg);
}
