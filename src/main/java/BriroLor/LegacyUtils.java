/*
 * Static helpers that forward to plain Object, array and Map operations, for waiting, notifying,
 * copying bytes and walking map keys.
 */
package BriroLor;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class LegacyUtils {
    LegacyUtils() {
    }

    public static void copyBytes(byte[] source, int sourcePos, byte[] target, int targetPos, int length) {
        System.arraycopy(source, sourcePos, target, targetPos, length);
    }

    /**
     * The caller must hold the object's monitor, or Object.notifyAll throws
     * IllegalMonitorStateException.
     */
    public static void notifyAll(Object object) {
        object.notifyAll();
    }

    /**
     * Waits up to timeout milliseconds while holding the object's monitor; an interrupt ends the
     * wait early and is not rethrown.
     */
    public static void waitFor(Object object, int timeout) {
        try {
            object.wait((long)timeout);
        } catch (InterruptedException interruptedException) {
            // empty catch block
        }
    }

    public static Object mapGet(Map map, Object key) {
        return map.get(key);
    }

    public static void mapPut(Map map, Object key, Object value) {
        map.put(key, value);
    }

    public static KeyEnumerator keysOf(Map map) {
        // a Hashtable is copied first so the keys can be walked while it changes
        if (map instanceof Hashtable) {
            map = (Map)((Hashtable)map).clone();
        }
        return LegacyUtils.iteratorOf(map.keySet());
    }

    public static KeyEnumerator iteratorOf(Collection collection) {
        return new IteratorKeyEnumerator(collection.iterator());
    }

    public static int mapSize(Map map) {
        return map.size();
    }
}
