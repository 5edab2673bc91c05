package BriroLor;

/**
 * Values kept for the life of the bound application context, shared by its requests.
 */
public interface ContextCache {
    /**
     * Values persist across requests of one context, so a put is seen by later gets from other
     * requests.
     */
    Object get(String key);

    void put(String key, Object value);
}
