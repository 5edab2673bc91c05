/*
 * Saves a list of feed entries to a SQLite file and loads them back into a request context. A save
 * takes entry 0 as the feed's meta record and entries from 1 on as items. With no table name it
 * rebuilds the meta, data and namespace tables; otherwise it replaces only the named items table.
 * Columns come from an entry's keys, with repeated keys expanded into numbered columns, and each
 * row is written as text parameters of one prepared insert. Loading reads meta and its namespaces
 * into the context's meta, then reads the rows of the named table, or of data, as new items, all
 * on the one connection that loadCache or saveCache opens and closes.
 */
package BriroLor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

class CacheStore
{
    private static final String CACHE_TAG = "rsb:cache";
    private static final String META = "meta";
    private static final String DATA = "data";
    private static final String NAMESPACE = "namespace";
    private static final String META_ELEMENT = "meta";
    private static final String ITEM = "item";
    private static final String TYPE = "type";
    private static final String PREFIX = "prefix";
    private static final String XNAMESPACE = "xnamespace";

    /**
     * Meta is loaded first whenever a meta table exists. A non-empty table name that names an
     * existing table is read in place of data. If that table does not exist, the data table is
     * read instead, so with table "news" absent and data present the rows of data become the
     * items.
     */
    public static void loadCache(RequestContext context, String database, String table)
        throws RSBException
    {
        CacheConnection connection = null;
        try
        {
            connection = DbUtil.openSqlite(database);
            DbUtil.applySqlitePragmas(connection);
            if (DbUtil.tableExists(connection, "meta")) {
                readMeta(connection, context);
            }
            if ((table != null) && (table.length() > 0) && (DbUtil.tableExists(connection, table)))
            {
                readItems(connection, context, table);
                return;
            }
            if (DbUtil.tableExists(connection, "data")) {
                readItems(connection, context, null);
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
        catch (ClassNotFoundException e)
        {
            throw new RSBException("rsb:cache", "Cannot find the sqlite jdbc driver");
        }
        finally
        {
            // Runs on every path, so the connection is released even when reading throws.
            DbUtil.closeQuietly(connection);
        }
    }

    /**
     * Nothing is written when no database path is given or the list is empty. Without a table name
     * the meta, data and namespace tables are dropped and all rebuilt. With one, only that table
     * is replaced, and the meta and namespace tables keep what an earlier save put there.
     */
    public static void saveCache(RequestContext context, Vector feeds, String database, String table)
        throws RSBException
    {
        if ((database == null) || (database.length() <= 0) || (feeds == null) || (feeds.size() < 1)) {
            return;
        }
        CacheConnection connection = null;
        try
        {
            connection = DbUtil.openSqlite(database);
            DbUtil.applySqlitePragmas(connection);
            if ((table == null) || (table.length() == 0))
            {
                DbUtil.dropTable(connection, "meta");
                DbUtil.dropTable(connection, "data");
                DbUtil.dropTable(connection, "namespace");
                // Entry 0 is the meta record and writeItems starts at entry 1, so a list of one
                // entry saves meta only.
                FeedInfo meta = (FeedInfo)feeds.elementAt(0);
                writeMeta(connection, meta);
                writeItems(connection, feeds, null);
            }
            else
            {
                DbUtil.dropTable(connection, table);
                writeItems(connection, feeds, table);
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
        catch (ClassNotFoundException e)
        {
            throw new RSBException("rsb:cache", "Cannot find the sqlite jdbc driver");
        }
        finally
        {
            DbUtil.closeQuietly(connection);
        }
    }

    /**
     * Each namespace row whose type column matches becomes one prefix mapping on the given entry.
     * Columns are matched by name, so their order does not matter; a missing prefix or xnamespace
     * column leaves that side null.
     */
    private static void readNamespaces(CacheConnection connection, FeedInfo feedInfo, String type)
        throws RSBException
    {
        try
        {
            connection.prepare(DbUtil.selectQuery(connection, "namespace", "type= '" + type + "'"));
            connection.executeQuery();
            while (connection.next())
            {
                int columnCount = connection.getColumnCount3();
                String prefix = null;
                String namespace = null;
                for (int j = 0; j < columnCount; j++) {
                    if (connection.getColumnName3(j).equals("prefix")) {
                        prefix = connection.getString(j);
                    } else if (connection.getColumnName3(j).equals("xnamespace")) {
                        namespace = connection.getString(j);
                    }
                }
                feedInfo.addNamespace(prefix, namespace);
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    /**
     * Every row becomes a new item added to the context, with each non-null column stored under
     * its column name; SQL NULL columns are left unset. A null or empty table name means the data
     * table.
     */
    private static void readItems(CacheConnection connection, RequestContext context, String table)
        throws RSBException
    {
        try
        {
            if ((table == null) || (table.length() <= 0)) {
                table = "data";
            }
            String sql = DbUtil.selectQuery(connection, table, null);
            boolean namespacesRead = false;
            // Item namespaces are read before the select, since readNamespaces runs its own query
            // on the same connection and would disturb the item cursor.
            FeedInfo firstItem = null;
            // Namespaces are attached only when the namespace table exists, and only rows of type
            // item are read here.
            if (DbUtil.tableExists(connection, "namespace"))
            {
                firstItem = context.createItem();
                readNamespaces(connection, firstItem, "item");
            }
            connection.prepare(sql);
            connection.executeQuery();
            while (connection.next())
            {
                // The namespaces go only into the first row's item. An empty table therefore
                // gets none.
                FeedInfo item = ((!namespacesRead) && (firstItem != null)) ? firstItem : context.createItem();
                if (!namespacesRead)
                {
                    namespacesRead = true;
                }
                int columnCount = connection.getColumnCount3();
                for (int j = 0; j < columnCount; j++)
                {
                    String value = connection.getString(j);
                    if (value != null) {
                        item.setValue(connection.getColumnName3(j), value);
                    }
                }
                context.addItem(item);
                // This runs after the item has been added, and an RSBException from it is ignored,
                // so the loop goes on with the next row.
                try
                {
                    item.removeAttribute("*");
                }
                catch (RSBException e) {}
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    /**
     * Meta namespaces are read before the meta query is prepared, since both run on the same
     * connection. Each non-null column of the meta result is then stored on the context's meta
     * entry under its column name.
     */
    private static void readMeta(CacheConnection connection, RequestContext context)
        throws RSBException
    {
        FeedInfo meta = context.getMeta();
        try
        {
            if (DbUtil.tableExists(connection, "namespace")) {
                readNamespaces(connection, meta, "meta");
            }
            String sql = DbUtil.selectQuery(connection, "meta", null);
            connection.prepare(sql);
            connection.executeQuery();
            int columnCount = connection.getColumnCount3();
            for (int j = 0; j < columnCount; j++)
            {
                String value = connection.getString(j);
                if (value != null) {
                    meta.setValue(connection.getColumnName3(j), value);
                }
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    /**
     * Writes one row per prefix as (type, prefix, xnamespace), and the parameter order must match
     * namespaceColumns. The table is created only if missing, so meta and item rows share it and
     * are told apart by type. Rows follow the Hashtable's key order, which is not fixed.
     */
    private static void writeNamespaces(CacheConnection connection, FeedInfo feedInfo, String type)
        throws RSBException
    {
        Vector columns = namespaceColumns();
        if ((columns == null) || (columns.size() <= 0)) {
            return;
        }
        try
        {
            if (!DbUtil.tableExists(connection, "namespace")) {
                DbUtil.createTable(connection, columns, "namespace");
            }
            connection.prepare(DbUtil.buildInsertStatement(connection, "namespace", columns));
            Hashtable namespaces = feedInfo.getNamespaces();
            Enumeration prefixes = namespaces.keys();
            while (prefixes.hasMoreElements())
            {
                String prefix = (String)prefixes.nextElement();
                String namespace = (String)namespaces.get(prefix);
                connection.addParameter(CacheConnection.VARCHAR, type);
                connection.addParameter(CacheConnection.VARCHAR, prefix);
                connection.addParameter(CacheConnection.VARCHAR, namespace);
                connection.execute();
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    /**
     * The column set comes only from entry 1, after repeated keys are expanded, and later entries
     * are written against those same columns. Example: entry 1 has title and link, entry 2 has
     * title and author, so the columns are title and link, and author is not stored.
     */
    private static void writeItems(CacheConnection connection, Vector feeds, String table)
        throws RSBException
    {
        String tableName = ((table == null) || (table.length() == 0)) ? "data" : table;
        if ((feeds == null) || (feeds.size() < 2)) {
            return;
        }
        FeedInfo feedInfo = (FeedInfo)feeds.elementAt(1);
        Vector columns = getKeys(feedInfo);
        if ((columns == null) || (columns.size() <= 0)) {
            return;
        }
        try
        {
            DbUtil.createTable(connection, columns, tableName);
            // Item namespaces, taken from entry 1, go into the shared table only for the default
            // data table; a named table is saved without them.
            if ((table == null) || (table.length() == 0)) {
                writeNamespaces(connection, feedInfo, "item");
            }
            connection.prepare(DbUtil.buildInsertStatement(connection, tableName, columns));
            // Starts at 1 because entry 0 is the meta record; each entry reuses the prepared
            // insert with one execute.
            for (int i = 1; i < feeds.size(); i++)
            {
                feedInfo = (FeedInfo)feeds.elementAt(i);
                writeValues(connection, feedInfo, columns);
                connection.execute();
            }
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    /**
     * An entry with no keys writes nothing, not even the meta table. Otherwise the cached-date
     * value is set first and the keys are read again, so rsb:cached_date becomes one more column
     * of the single meta row.
     */
    private static void writeMeta(CacheConnection connection, FeedInfo meta)
        throws RSBException
    {
        Vector keys = getKeys(meta);
        if ((keys == null) || (keys.size() <= 0)) {
            return;
        }
        meta.setValue("rsb:cached_date", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'").format(new Date()));
        Vector columns = getKeys(meta);
        try
        {
            DbUtil.createTable(connection, columns, "meta");
            writeNamespaces(connection, meta, "meta");
            connection.prepare(DbUtil.buildInsertStatement(connection, "meta", columns));
            writeValues(connection, meta, columns);
            connection.execute();
        }
        catch (SQLException e)
        {
            throw new RSBException("rsb:cache", "Cannot open the database connection.");
        }
    }

    private static Vector namespaceColumns()
    {
        Vector v = new Vector();
        v.add("type");
        v.add("prefix");
        v.add("xnamespace");
        return v;
    }

    /**
     * Column list used by the writers: the entry's keys, with multi-valued ones expanded.
     */
    public static Vector getKeys(FeedInfo feedInfo)
    {
        return getExpandedKeys(feedInfo, true);
    }

    // Multi-valued keys are replaced in place by "key#1" .. "key#n" when expand is set.
    public static Vector getExpandedKeys(FeedInfo feedInfo, boolean expand)
    {
        Vector keys = feedInfo.findAllValues(null);
        // Example with keys title and link, where title holds 2 values: title is removed at 0,
        // title#1 and title#2 are inserted at 0 and 1 with i reaching 2, and the i-- leaves it at
        // 1 so the loop's i++ lands on link. The result is title#1, title#2, link. An exception
        // for a key leaves that key unexpanded, and with expand false the loop never runs.
        for (int i = 0; (i < keys.size()) && (expand); i++) {
            try
            {
                String key = (String)keys.get(i);
                int count = feedInfo.getCount(key);
                if (count > 1)
                {
                    keys.removeElementAt(i);
                    for (int k = 1; k <= count; k++)
                    {
                        keys.insertElementAt(key + "#" + k, i);
                        i++;
                    }
                    i--;
                }
            }
            catch (Exception e) {}
        }
        return keys;
    }

    public static void writeValues(CacheConnection connection, FeedInfo feedInfo, Vector keys)
        throws RSBException
    {
        writeJoinedValues(connection, feedInfo, keys, ",");
    }

    /**
     * Adds exactly one VARCHAR parameter per key, in key order, which must match the column order
     * of the prepared insert. A key with several values is joined with the separator, so values a,
     * b, c give "a,b,c" with writeValues' comma. Values are fetched by 1-based position, hence k +
     * 1.
     */
    public static void writeJoinedValues(CacheConnection connection, FeedInfo feedInfo, Vector keys, String separator)
        throws RSBException
    {
        for (int i = 0; i < keys.size(); i++)
        {
            String key = (String)keys.elementAt(i);
            int count = feedInfo.getCount(key);
            String value;
            if (count <= 1)
            {
                value = feedInfo.getValue(key);
            }
            else
            {
                value = "";
                for (int k = 0; k < count; k++)
                {
                    if (k > 0) {
                        value = value + separator;
                    }
                    String part = feedInfo.getValueAt(key, k + 1);
                    value = value + part;
                }
            }
            connection.addParameter(CacheConnection.VARCHAR, value);
        }
    }
}
