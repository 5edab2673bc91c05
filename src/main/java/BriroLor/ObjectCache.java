/*
 * Caches credentials under their encoded key, guarding every table access in put, get and eviction
 * with one lock. get drops an entry once it is no longer valid. put evicts when the size passes
 * the capacity.
 */
package BriroLor;

import java.util.Hashtable;
import java.util.Vector;

public class ObjectCache
{
  public static final int DEFAULT_CAPACITY = 200;
  private Hashtable table = new Hashtable();
  private Object lock = new Object();

  private int capacity = 200;

  public int getCapacity() {
    return this.capacity;
  }

  /**
   * A new capacity is not enforced until the next put.
   */
  public void setCapacity(int capacity) {
    this.capacity = capacity;
  }

  public void put(Credential credential) {
    synchronized (this.lock)
    {
      String key = credential.encodeKey();
      TableUtil.put(this.table, key, credential);

      int size = TableUtil.size(this.table);
      if (size > this.capacity)
        evictExcess();
    }
  }

  public Credential get(byte[] key64)
  {
    synchronized (this.lock)
    {
      // The raw key is converted with toBase64 before lookup, so it must produce the same string
      // encodeKey gave when the entry was stored.
      String key = Credential.toBase64(key64);
      Credential cred = (Credential)TableUtil.get(this.table, key);

      if ((cred != null) && (!cred.isValid())) {
        TableUtil.put(this.table, key, null);
        cred = null;
      }
      return cred;
    }
  }

  // removes all expired entries and the oldest entry
  private void evictExcess()
  {
    // With capacity 200, the put that makes 201 entries clears the oldest entry, by isOlderThan,
    // plus every entry that is no longer valid.
    Credential oldest = null;
    KeyIterator e = TableUtil.keys(this.table);
    Vector vExpired = new Vector();
    while (e.hasMore()) {
      String key = (String)e.next();
      Credential cred = (Credential)TableUtil.get(this.table, key);
      if (!cred.isValid()) {
        vExpired.add(key);
      }
      if (cred.isOlderThan(oldest))
        oldest = cred;
    }
    if (oldest != null) {
      TableUtil.put(this.table, oldest.encodeKey(), null);
    }

    for (int i = 0; i < vExpired.size(); i++)
      TableUtil.put(this.table, (String)vExpired.get(i), null);
  }
}
