package BriroLor;

/**
 * Events of a SessionEngine. The boolean arrays are out parameters: setting suppress[0] skips the
 * row or column change, clearing save[0] discards the merge.
 */
public interface SessionCallbacks {
  void notifyRowStatus(int id, boolean[] suppress);

  void notifyRowChanged(int id);

  void notifyColumnData(String column, int id, int status, String oldvalue, boolean[] suppress);

  /**
   * range holds the ids of the merged rows as strings; save[0] starts true.
   */
  void notifyRowsChanged(String[] range, boolean[] save);

  /**
   * SessionEngine passes the whole byte array as id, its length as column and 0 as position.
   */
  void notifyBinaryData(byte[] id, String metadata, long column, int position);
}
