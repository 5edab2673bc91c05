/*
 * Caches the results of unfiltered SELECT * queries as tables in an in-memory SQLite database,
 * with one QueryCache per registry key. runQuery and deleteEntry both go through dispatch under
 * the instance lock. A query with a fresh entry is read from the cache table, a stale entry is
 * dropped, and an uncached wildcard query is first copied in by loadIntoCache. The connection
 * opens lazily, and reset closes it, stops the CacheCleaner and forgets every entry, which also
 * happens once the last entry is dropped.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class QueryCache {
    /**
     * dispatch holds this for its whole body, so loads, reads and drops on the shared connection
     * run one at a time.
     */
    private final Object lock = new Object();
    /**
     * Keyed by lower-cased table name, so lookups ignore case; each entry carries the table's time
     * to live.
     */
    private Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();
    private CacheCleaner cleaner = null;
    private CacheTableWriter connection = null;
    /**
     * Registry of instances by caller-chosen key, locked on the map itself.
     */
    private static final Hashtable<String, QueryCache> cache = new Hashtable<String, QueryCache>();
    private static final int OP_QUERY = 0;
    private static final int OP_DELETE = 1;

    private QueryCache() throws Exception {
        super();
        cleaner = new CacheCleaner(this);
    }

    public static QueryCache find(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * The check and the insert share one lock, so concurrent callers with the same key get one
     * instance.
     */
    public static QueryCache getOrCreate(String key) throws Exception {
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }

            QueryCache query = new QueryCache();
            cache.put(key, query);

            return query;
        }
    }

    /**
     * Called by CacheCleaner. Exceptions are swallowed so none reaches the timer task.
     */
    public void deleteEntry(String tableName) {
        try {
            dispatch(1, tableName);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a copy of the keys, so callers may delete entries while walking it.
     */
    public String[] getKeys() {
        List<String> list = new ArrayList<String>();
        for (Enumeration<String> e = entries.keys(); e.hasMoreElements();) {
            list.add(e.nextElement());
        }

        return list.toArray(new String[list.size()]);
    }

    public CacheEntry getEntry(String tableName) {
        return entries.get(tableName.toLowerCase());
    }

    /**
     * Returns null when the cache cannot serve the query, such as a filtered query on an uncached
     * table or a failed cache read. It throws if the SQLite connection cannot be made.
     */
    public DataSet runQuery(CachedQueryExecutor executor, SelectClause clause, int ttl) throws Exception {
        return (DataSet) dispatch(OP_QUERY, new Object[]{executor, clause, Integer.valueOf(ttl)});
    }

    // Only an unfiltered "SELECT *" over a single table can be cached.
    private boolean isWildcardQuery(SelectClause clause) {
        return clause.columns.size() == 1 && "*".equals(clause.columns.get(0).name) && clause.where == null;
    }

    private boolean containsEntry(String tableName) {
        return entries.containsKey(tableName.toLowerCase());
    }

    private boolean loadIntoCache(CachedQueryExecutor executor, SelectClause clause, int ttl) {
        if (connection == null) {
            return false;
        }

        try {
            connection.acquire();
            int[] updateCount = new int[1];
            CacheStatement create = new CacheStatement(true);
            create.tableName = clause.tableName;
            Statement2 createSql = Statement2.ofQuery(create);

            executor.runAndStore(connection, createSql, null, updateCount, false);

            // No entry exists yet, so dropTable deletes no rows here and resets the cache only if
            // no other entries remain.
            if (updateCount[0] <= 0) {
                dropTable(clause.tableName);
                return false;
            }

            putEntry(clause.tableName, ttl);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                connection.release();
            } catch (Exception ex) {
            }
        }
    }

    private void putEntry(String tableName, int ttl) {
        entries.put(tableName.toLowerCase(), new CacheEntry(ttl));
        cleaner.start();
    }

    private Object dispatch(int operation, Object state) throws Exception {
        Object result = null;
        synchronized (lock) {
            switch (operation) {
                case 0:
                    // state is runQuery's array of executor, clause and boxed ttl.
                    CachedQueryExecutor executor = (CachedQueryExecutor) ((Object[]) state)[0];
                    SelectClause clause = (SelectClause) ((Object[]) state)[1];
                    boolean cached = checkCache(executor, clause, ((Integer) ((Object[]) state)[2]).intValue());

                    if (cached) {
                        try {
                            connection.acquire();
                            result = executor.queryCacheTable(connection, executor.command, executor.resultFlags, executor.parameters, executor.updateCount);
                        } catch (Exception ex) {
                            dropTable(clause.tableName);
                        } finally {
                            // dropTable in the catch may have reset the cache and set connection
                            // to null, hence the check.
                            if (connection != null) {
                                connection.release();
                            }
                        }
                    }

                    break;
                case 1:
                    dropTable((String) state);
                    break;
            }

            return result;
        }
    }

    private void dropTable(String tableName) {
        if (connection == null) {
            return;
        }

        // A failed DELETE resets the whole cache, but the entry is removed either way.
        if (entries.containsKey(tableName.toLowerCase())) {
            try {
                String sql = "DELETE FROM [" + tableName + "]";
                connection.executeUpdate(sql, new ArrayList());
            } catch (Exception ex) {
                reset();
            }

            entries.remove(tableName.toLowerCase());
        }

        // Once no entries remain, the connection is closed, the cleaner stops and the cache starts
        // over on the next query.
        if (entries.size() <= 0) {
            reset();
        }
    }

    private boolean checkCache(CachedQueryExecutor executor, SelectClause clause, int ttl) throws Exception {
        boolean valid = false;
        // A fresh entry answers at once. A stale one is dropped, and the query then falls through
        // to be reloaded if it is a wildcard query.
        if (containsEntry(clause.tableName)) {
            valid = !getEntry(clause.tableName).isStale(ttl);

            if (valid) {
                return true;
            } else {
                dropTable(clause.tableName);
            }
        }

        if (!isWildcardQuery(clause)) {
            return false;
        }

        try {
            if (connection == null) {
                connection = new CacheTableWriter("org.sqlite.JDBC", "jdbc:sqlite::memory:");

                connection.acquire();
            }
        } catch (Exception ex) {
            reset();
            // reset runs first, so a failed connect leaves no cache state behind.
            throw new Exception("Unable to establish a connection. QueryCache only works with [org.sqlite.JDBC].");
        }

        return loadIntoCache(executor, clause, ttl);
    }

    /**
     * Close errors are ignored; the next cacheable query rebuilds the connection, and the next
     * stored entry restarts the cleaner.
     */
    private void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
        }

        connection = null;
        cleaner.stop();
        entries.clear();
    }
}
