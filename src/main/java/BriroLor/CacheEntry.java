package BriroLor;

/**
 * When a table of the query cache was loaded, and how many seconds it may be used.
 */
class CacheEntry {
    private final long loadedAt = System.currentTimeMillis();
    private final int ttl;

    public CacheEntry(int ttl) {
        this.ttl = ttl;
    }

    // The caller's time to live in seconds, which may have changed since the load.
    public boolean isStale(int ttl) {
        // ttl * 1000L is computed in long, so large ttl values do not overflow. An entry is stale
        // once its age reaches ttl, so a ttl of 0 is always stale.
        return System.currentTimeMillis() - loadedAt >= ttl * 1000L;
    }

    public boolean isExpired() {
        return isStale(ttl);
    }
}
