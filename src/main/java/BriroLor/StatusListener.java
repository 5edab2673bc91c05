/*
 * Logging callback interface with one method per severity and a setter for the active level.
 */
package BriroLor;

public interface StatusListener
{
  public void logError(int level, String message);
  public void logEvent(String type, int level, String message);
  public void logWarning(int level, String warning);
  public void logInfo(int level, String message);
  public void setLevel(int level);
}
