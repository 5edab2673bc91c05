package BriroLor;

/**
 * Events of DAV responses are handled here.
 */
public interface DavResponseListener {
  /**
   * A Directory listing...
   * @param names      an array of filenames
   * @param lock         an array containing flags for each file in names[].
   */
  public void onFilesListed(String names[],
                            boolean[] lock
                            );

  /**
   * A listing of a particular file.
   * @param path         the path of the entry
   * @param sizeReturned the size
   * @param lockTime     the lock time
   * @param owner        the owner
   * @param locks        the lock flags
   */
  public void onEntryInfo(String path,
                          int sizeReturned,
                          int lockTime,
                          String owner,
                          boolean[] locks
                          );

  /**
   * A Resource's locks have changed.
   * @param idBy      the source
   * @param locks     the lock flags
   */
  public void onFlagsChanged(int idBy,
                             boolean[] locks
                             );


  /**
   * A Resource has been returned.
   * @param info         the data received
   * @param path         the path of the resource
   * @param sizeReturned the size
   * @param idBy         the source
   */
  public void onDataReceived(byte[] info,
                        String path,
                        long sizeReturned,
                        int  idBy);

  /**
   * Specify what state this listener is in.
   * @param state        the state
   */
  public void onStateChanged(int state);
}
