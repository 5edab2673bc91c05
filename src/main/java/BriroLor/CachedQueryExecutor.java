/*
 * Runs a parsed statement for a session, choosing between the live data store, a local cache table
 * through a CacheTableWriter, the session's sqliteWriter or a system-table query. The choice
 * depends on the statement's kind and the session's offline, passthrough and auto-cache settings.
 * execute records the statement on the session and the data store, calls dispatch to pick the
 * route, then stores the resulting DataSet and affected-row count back on the session. Reader
 * routes acquire a CacheTableWriter, pass it into an RsbResultSet and release it themselves when
 * the read fails. Live rows can be written through to the cache as they are read, and runAndStore
 * copies a whole table into the cache inside one change set.
 */
package BriroLor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import belvomex.RSBItem;
import belvomex.RSBUtils;

public class CachedQueryExecutor {
    /**
     * Shared connection state: execute and getColumns replace its queryItems, and execute also
     * sets updateItem, the current DataSet and the records-affected count on it.
     */
    public DataConnection session;
    /**
     * Statement most recently passed to execute or getColumns; dispatch and its helpers read it
     * instead of taking it as an argument, so it must be set before they run.
     */
    public Statement2 command;
    /**
     * Bound parameters, passed unchanged to every executor call made from this object.
     */
    public List<ParamSpec> parameters = new ArrayList<ParamSpec>();
    /**
     * Must be set before execute, which calls setStatement on it unconditionally.
     */
    public SqlCommandExecutor dataStore;
    private String tableName;
    /**
     * Value 1 enables the full routing in dispatch and the empty-result replacement in execute;
     * any other value goes straight to the data store unless the session is offline.
     */
    public int commandType = 1;
    /**
     * Behavior bits handed to dispatch as commandBehavior; when bit 2 is set the query cache is
     * skipped.
     */
    public int resultFlags;
    /**
     * One-element array so callees can report affected rows through it; -1 means no count is
     * known.
     */
    public int[] updateCount = new int[] { -1 };

    public CachedQueryExecutor() {
    }

    public CachedQueryExecutor(DataConnection session) {
        this.session = session;
    }

    /**
     * True only when the data store reports command type 4.
     */
    public boolean isReady() {
        return dataStore.getCommandType() == 4;
    }

    public DataSet execute(Statement2 statement2) throws Exception {
        command = statement2;
        dataStore.setStatement(statement2);
        updateCount[0] = -1;
        session.queryItems = new QueryItem(statement2, parameters, this.session);
        session.updateItem = new UpdateItem(statement2, parameters);
        session.loadTemplates(statement2);
        logExecution(statement2);
        DataSet DataSet = dispatch(resultFlags, updateCount);
        // Statements that return no rows have their set closed and replaced by an EmptyResultSet,
        // keeping the count in updateCount. For example, an offline session without passthrough
        // gives !true || !false = true, so the set is replaced. Only an offline session with
        // passthrough keeps the set that dispatch produced.
        if (!hasPostProcessing(command) && commandType == 1 && (!session.isOffline() || !session.isQueryPassthrough())) {
            DataSet.close();
            DataSet = new EmptyResultSet();
        }
        session.setDataSet(DataSet);
        session.setRecordsAffected(updateCount[0]);
        return DataSet;
    }

    /**
     * The checks run in a fixed order, so earlier kinds win. A meta query, memory query or
     * load-memory query is handled first, then sys_ tables. An offline session is answered only
     * from the cache after that. Online, cache-table names and cache statements come next, and
     * last is a live fetch with optional query cache, write-through and auto index. A sys_ select
     * therefore reaches runStatement even when offline.
     */
    private DataSet dispatch(int commandBehavior, int[] recordsAffected) throws Exception {
        // Resets the count so routes that return without touching it report -1.
        recordsAffected[0] = -1;
        List list = parameters;
        if (this.commandType == 1) {
            DataSet DataSet;
            if (command.asMetaQuery() != null) {
                DataSet = executeDirect();
            } else {
                if (command.asMemoryQuery() != null) {
                    DataSet = queryPassThrough(commandBehavior, list, recordsAffected);
                } else {
                    if (command.asLoadMemoryQuery() != null) {
                        // Offline, a load-memory query returns nothing and opens no cache writer.
                        if (isPassThrough()) {
                            return new EmptyResultSet();
                        }
                        return openCacheExecution();
                    }
                    if (isSystemTable(command)) {
                        return runStatement();
                    }
                    if (isPassThrough()) {
                        if (session.isQueryPassthrough()) {
                            CacheTableWriter cacheTableWriter = session.cacheWriter;
                            // The writer stays acquired while the returned RsbResultSet is open;
                            // it is released here only if the reader call fails.
                            cacheTableWriter.acquire();
                            try {
                                // The statement's SQL text is sent to the cache unchanged, with
                                // the caller's behavior bits.
                                ResultSet resultSet = cacheTableWriter.executeReader(command.getSql(), commandBehavior, list);
                                return new RsbResultSet(cacheTableWriter, resultSet, new ArrayList());
                            } catch (Exception exception) {
                                cacheTableWriter.release();
                                throw exception;
                            }
                        }
                        // Offline cache statements do nothing and report -1.
                        if (command.asCache() != null) {
                            recordsAffected[0] = -1;
                            return new EmptyResultSet();
                        }
                        // Offline statements that return no rows, other than cache statements,
                        // fail with ErrorFactory code 450.
                        if (!hasPostProcessing(command)) {
                            throw ErrorFactory.create(450);
                        }
                        // Row-returning statements are rewritten to their cache table by
                        // toCacheCommand before running there.
                        return queryCacheTable(session.cacheWriter, toCacheCommand(command), commandBehavior, list, recordsAffected);
                    }
                    // Tables that SchemaMetadata marks as cache tables are queried in the cache
                    // even when online.
                    if (isCacheableTable(command)) {
                        return executeInCache(command, commandBehavior, list, recordsAffected);
                    }
                    // Online, a cache statement fetches the whole source table and stores it in
                    // the cache.
                    if (command.asCache() != null) {
                        return executeFromCache(command, list, recordsAffected);
                    }
                    DataSet DataSet2 = null;
                    QueryCache queryCache = session.queryCache;
                    // The query cache is consulted only online, only when bit 2 of commandBehavior
                    // is clear, and only for a select without a where clause. For example,
                    // behavior 3 gives 3 & 2 = 2, so the lookup is skipped.
                    if (queryCache != null && !session.isOffline() && (commandBehavior & 2) == 0 && command.asSelect() != null && command.asSelect().where == null) {
                        DataSet2 = queryCache.runQuery(this, command.asSelect(), session.queryCacheSize);
                    }
                    // A null from the query cache falls back to the data store.
                    DataSet = DataSet2 != null ? DataSet2 :
                            fetchFromStore(commandBehavior, list, recordsAffected);
                    // Write-through wrapping applies to query-cache results as well as to live
                    // results.
                    if (isCacheEnabled()) {
                        DataSet = cachePartial(session.cacheWriter, DataSet);
                    }
                    // A missing AutoIndex option skips indexing, and the value is matched after
                    // lowercasing, so "TRUE" also counts.
                    if (session.getOption("AutoIndex") != null && session.getOption("AutoIndex").toLowerCase().equals("true")) {
                        DataSet = cacheIndex(DataSet);
                    }
                }
            }
            return DataSet;
        }
        // With any command type other than 1, an offline session fails with code 450.
        if (isPassThrough()) {
            throw ErrorFactory.create(450);
        }
        return fetchFromStore(commandBehavior, list, recordsAffected);
    }

    private DataSet fetchFromStore(int commandBehavior, List<ParamSpec> list, int[] recordsAffected) throws Exception {
        return dataStore.execute(commandBehavior, list, recordsAffected);
    }

    /**
     * Returns the set unchanged; its only effect is registering the table's columns with a
     * Notifier built from the IndexLocation and Location options. This happens when IndexLocation
     * is non-empty, the statement is a select, and the select covers all columns or CachePartial
     * is true. The column list stays null when the column source is FROM_DATA.
     */
    private DataSet cacheIndex(final DataSet DataSet) throws Exception {
        final Notifier notifier = !Formatter.isNullOrEmpty(session.getOption("IndexLocation")) ?
                new Notifier(session.getOption("IndexLocation"), session.getOption("Location")) : null;
        final SelectClause selectClause = command.asSelect();
        if (notifier != null & selectClause != null) {
            List list;
            final String name = SchemaMetadata.getBaseName(selectClause.tableName);
            ColumnSource columnSource = SchemaMetadata.getColumnSource(this.session.getLocation(), selectClause.tableName);
            list = null;
            if (columnSource != ColumnSource.FROM_DATA) {
                list = session.getAdoNetSchema(name);
            }
            boolean coversAll = SchemaMetadata.selectsAllColumns(selectClause, list);
            boolean cachePartialAllowed = RSBUtils.getAsBool(session.getOption("CachePartial"));
            if (coversAll || cachePartialAllowed) {
                notifier.addItems(name, list);
            }
        }

        return DataSet;
    }

    /**
     * For a select with a writer, opens a change set on both the session log and the writer, then
     * returns a CallbackDataSet whose first callback logs and upserts each row. The second
     * callback closes both change sets, passing its Boolean to endChangeSet. The partial-column
     * check (error 500) runs before any change set is opened. Non-selects, or a null writer,
     * return the set unchanged.
     */
    DataSet cachePartial(final CacheTableWriter cacheTableWriter, DataSet DataSet) throws Exception {
        final SelectClause selectClause = command.asSelect();
        if (cacheTableWriter != null && selectClause != null) {
            final String name = SchemaMetadata.getBaseName(selectClause.tableName);
            ColumnSource columnSource = SchemaMetadata.getColumnSource(session.getLocation(), name);
            List list = null;
            if (columnSource != ColumnSource.FROM_DATA) {
                list = session.getAdoNetSchema(name);
            }
            boolean coversAll = SchemaMetadata.selectsAllColumns(selectClause, list);
            boolean cachePartialAllowed = RSBUtils.getAsBool(session.getOption("CachePartial"));
            if (!coversAll && !cachePartialAllowed) {
                throw ErrorFactory.create(500, "Unable to cache partial columns.");
            }
            session.writeBeginChange(name, list, false);
            cacheTableWriter.beginChangeSet(name, list);
            try {
                // rows are written to the cache as they are read; the change set ends when reading finishes
                DataSet = new CallbackDataSet(DataSet, new Callback() {
                    public void invoke(Object o) throws Exception {
                        CachedQueryExecutor.this.session.writeInsert(name, (DataSet) o);
                        cacheTableWriter.upsertRow((ResultSetBase) o);
                    }
                }, new Callback() {
                    public void invoke(Object o) throws Exception {
                        CachedQueryExecutor.this.session.writeEndChange(name);
                        cacheTableWriter.endChangeSet((Boolean) o);
                    }
                }, session);
            } catch (Exception exception) {
                // If wrapping fails, both change sets are closed as unsuccessful and the original
                // set is returned unwrapped.
                session.writeEndChange(name);
                cacheTableWriter.endChangeSet(false);
            }
        }
        return DataSet;
    }

    private boolean isCacheEnabled() {
        return session.isAutoCache();
    }

    /**
     * Requires a configured cache writer; passes store = true so the session's change log records
     * the copy too.
     */
    private DataSet executeFromCache(Statement2 commandNode, List<ParamSpec> list, int[] recordsAffected) throws Exception {
        final CacheTableWriter cacheTableWriter = session.cacheWriter;
        if (cacheTableWriter == null) {
            throw new Exception("Cannot execute command from cache if it has not been configured.");
        }
        DataSet DataSet = runAndStore(cacheTableWriter, commandNode, list, recordsAffected, true);
        return DataSet;
    }

    /**
     * Reads every column of the cache statement's table from the data store and writes each row to
     * the writer inside one change set. With truncate set, the table is cleared and rows are
     * inserted; otherwise rows are upserted. With store set, the session log receives begin,
     * insert and end entries. Returns an EmptyResultSet, with the row count in recordsAffected.
     * For example, three rows without truncate give three upserts and recordsAffected[0] = 3.
     */
    public DataSet runAndStore(final CacheTableWriter cacheTableWriter, Statement2 commandNode, List<ParamSpec> list, int[] recordsAffected, boolean store) throws Exception {
        recordsAffected[0] = -1;
        Statement2 cacheCommand = buildSelectAll(commandNode);
        final String name = commandNode.node.tableName;
        List cols = session.getAdoNetSchema(name);
        dataStore.setStatement(cacheCommand);
        final QueryItem queryLogItem = this.session.queryItems;
        // session.queryItems is swapped only when a query cache exists, and the saved value is put
        // back on both the success and failure paths.
        if (session.queryCache != null) {
            this.session.queryItems = new QueryItem(cacheCommand, list, this.session);
        }
        // Fetched with behavior 0, whatever flags the caller used.
        DataSet DataSet = dataStore.execute(0, list, recordsAffected);
        try {
            boolean replace;
            replace = commandNode.asCache().truncate;
            if (store) {
                session.writeBeginChange(name, cols, replace);
            }
            cacheTableWriter.beginChangeSet(name, cols);
            if (replace) {
                cacheTableWriter.clearTable();
            }
            int n = 0;
            while (DataSet.next()) {
                if (store) {
                    session.writeInsert(name, DataSet);
                }
                if (replace) {
                    cacheTableWriter.insertRow((ResultSetBase) DataSet);
                } else {
                    cacheTableWriter.upsertRow((ResultSetBase) DataSet);
                }
                ++n;
            }
            if (store) {
                session.writeEndChange(name);
            }
            cacheTableWriter.endChangeSet(true);
            recordsAffected[0] = n;
        } catch (Exception exception) {
            if (store) {
                session.writeEndChange(name);
            }
            cacheTableWriter.endChangeSet(false);
            this.session.queryItems = queryLogItem;
            throw exception;
        } finally {
            DataSet.close();
        }
        this.session.queryItems = queryLogItem;
        return new EmptyResultSet();
    }

    /**
     * Builds a SELECT * over the cache statement's table and schema.
     */
    private Statement2 buildSelectAll(Statement2 commandNode) {
        SelectClause selectClause = new SelectClause();
        selectClause.tableName = commandNode.asCache().tableName;
        selectClause.columns.add(new AttributeRef("*"));
        selectClause.schema = commandNode.asCache().schema;
        return Statement2.ofQuery(selectClause);
    }

    /**
     * Returns false when the statement has no node.
     */
    private boolean isCacheableTable(Statement2 commandNode) {
        if (commandNode.node == null) {
            return false;
        }
        return SchemaMetadata.isCacheTable(commandNode.node.tableName);
    }

    private DataSet executeInCache(Statement2 commandNode, int commandBehavior, List<ParamSpec> list, int[] recordsAffected) throws Exception {
        final CacheTableWriter cacheTableWriter = session.cacheWriter;
        if (cacheTableWriter == null) {
            throw new Exception("Cannot execute command from cache if it has not been configured.");
        }
        DataSet DataSet = queryCacheTable(cacheTableWriter, commandNode, commandBehavior, list, recordsAffected);
        return DataSet;
    }

    /**
     * Runs the statement against the cache table named by its base name. Row-returning statements
     * yield an RsbResultSet that keeps the writer. Others run as an update, with the count stored
     * in recordsAffected. A missing table raises an exception that is wrapped by ErrorFactory.wrap
     * after the writer is released.
     */
    public DataSet queryCacheTable(final CacheTableWriter cacheTableWriter, Statement2 commandNode, int commandBehavior, List<ParamSpec> list, int[] recordsAffected) throws Exception {
        recordsAffected[0] = -1;
        // The table name is rewritten in place on the caller's statement, and its SQL is
        // regenerated from that name.
        String name = normalizeName(commandNode.node.tableName);
        commandNode.node.tableName = name;
        String string = commandNode.refreshSql();
        List list2 = session.getAdoNetSchema(name);
        // The writer is released on every path except the row-returning one, where the returned
        // RsbResultSet keeps it.
        cacheTableWriter.acquire();
        try {
            boolean exists = cacheTableWriter.tableExists(name);
            if (!exists) {
                throw new Exception("Attempting to run a query from cached data. The table " + name + " does not exist in the Cache.");
            }
            if (hasPostProcessing(commandNode)) {
                ResultSet resultSet = cacheTableWriter.executeReader(string, commandBehavior, list);
                return new RsbResultSet(cacheTableWriter, resultSet, list2);
            }
            recordsAffected[0] = cacheTableWriter.executeUpdate(string, list);
            cacheTableWriter.release();
        } catch (Exception exception) {
            cacheTableWriter.release();
            throw ErrorFactory.wrap(exception);
        }
        return new EmptyResultSet();
    }

    /**
     * Cache-table statements pass through unchanged. Otherwise the node of this.command, which
     * dispatch passes as the argument, is copied with its table name mapped by toCacheTable,
     * leaving the original statement untouched.
     */
    private Statement2 toCacheCommand(Statement2 commandNode) throws Exception {
        if (isCacheableTable(commandNode)) {
            return commandNode;
        }
        if (command.node == null) {
            throw new Exception("Trying to execute non text command in cache.");
        }
        Criteria tableNode = command.node.copy();
        tableNode.tableName = SchemaMetadata.toCacheTable(tableNode.tableName);
        return Statement2.ofQuery(tableNode);
    }

    /**
     * Reuses the session writer when auto cache is on, otherwise opens a new writer from the
     * session's cache driver and connection string; cache levels above 10 turn off its autoClose.
     * The writer is stored as secondaryWriter, which queryPassThrough reads later. The table named
     * in the load-memory SQL is copied in with store = false, so the session log is not written.
     * The count goes to a local array, leaving updateCount at -1.
     */
    private DataSet openCacheExecution() throws Exception {
        CacheTableWriter cacheTableWriter = null;
        cacheTableWriter = isCacheEnabled() ? session.cacheWriter : new CacheTableWriter(session.getCacheDriver(), session.getCacheConnectionString());
        cacheTableWriter.logger = this.session;
        if (session.getCacheLevel() > 10) {
            cacheTableWriter.autoClose = false;
        }
        this.session.secondaryWriter = cacheTableWriter;
        Statement2 statement2 = Statement2.parse(command.asLoadMemoryQuery().sql);
        CacheStatement cacheCommandNode2 = new CacheStatement(true);
        cacheCommandNode2.tableName = statement2.node.tableName;
        cacheCommandNode2.schema = statement2.node.schema;
        Statement2 commandNode2 = Statement2.ofQuery(cacheCommandNode2);
        int[] nArray = new int[]{0};
        return runAndStore(cacheTableWriter, commandNode2, parameters != null ? parameters : new ArrayList(), nArray, false);
    }

    /**
     * Uses the session writer when offline or auto-caching, otherwise the secondaryWriter left by
     * openCacheExecution. The memory query runs with behavior 0 and this.parameters, and
     * recordsAffected is left untouched. A failed column lookup leaves an empty column list.
     */
    private DataSet queryPassThrough(int commandBehavior, List<ParamSpec> list, int[] recordsAffected) throws Exception {
        CacheTableWriter cacheTableWriter = null;
        cacheTableWriter = this.isPassThrough() || this.isCacheEnabled() ?
                this.session.cacheWriter : this.session.secondaryWriter;
        try {
            cacheTableWriter.acquire();
            String string = command.asMemoryQuery().tableName;
            ResultSet resultSet = cacheTableWriter.executeReader(command.asMemoryQuery().sql, 0, this.parameters);
            List list2 = new ArrayList();
            try {
                list2 = session.getAdoNetSchema(string);
            } catch (Exception exception) {
                // the column list is optional
            }
            return new RsbResultSet(cacheTableWriter, resultSet, list2);
        } catch (Exception exception) {
            cacheTableWriter.release();
            throw ErrorFactory.wrap(exception);
        }
    }

    private boolean isPassThrough() {
        return session.isOffline();
    }

    /**
     * Loads the session's tables into the sqliteWriter before running the meta query. The returned
     * set has auto release turned off, unlike the other reader paths.
     */
    private DataSet executeDirect() throws Exception {
        session.initSqliteWriter();
        CacheTableWriter cacheTableWriter = session.sqliteWriter;
        try {
            cacheTableWriter.acquire();
            session.loadSqliteTables();
            if (cacheTableWriter != null) {
                ResultSet resultSet = cacheTableWriter.executeReader(command.asMetaQuery().sql, 0, parameters);
                RsbResultSet cacheResultSet = new RsbResultSet(cacheTableWriter, resultSet);
                cacheResultSet.setAutoRelease(false);
                return cacheResultSet;
            }
        } catch (Exception exception) {
            cacheTableWriter.release();
            throw ErrorFactory.wrap(exception);
        }
        return new EmptyResultSet();
    }

    /**
     * The statement kinds treated as returning rows; execute and queryCacheTable use it to choose
     * a reader over an update.
     */
    private boolean hasPostProcessing(Statement2 commandNode) {
        return commandNode.asSelect() != null ||
                commandNode.asMetaQuery() != null ||
                commandNode.asMemoryQuery() != null;
    }

    /**
     * Sets command and tableName and replaces session.queryItems. Columns come from the session's
     * column items or script items according to the column source; any other source returns null.
     */
    public List<RSBItem> getColumns(Statement2 commandNode) throws Exception {
        List list = null;
        command = commandNode;
        tableName = commandNode.node.tableName;
        ColumnSource columnSource = SchemaMetadata.getColumnSource(session.getLocation(), this.tableName);
        session.queryItems = new QueryItem(commandNode, parameters, session);
        if (columnSource == ColumnSource.FROM_COLUMNS) {
            list = session.getColumnItems(tableName);
        } else if (columnSource == ColumnSource.FROM_SCRIPTINFO) {
            list = session.getScriptItems(tableName);
        }
        return list;
    }

    private String normalizeName(String tableName) {
        return SchemaMetadata.getBaseName(tableName);
    }

    private DataSet runStatement() throws Exception {
        return session.runQuery(command, parameters);
    }

    /**
     * Case-insensitive prefix test, so "SYS_Tables" lowercases to "sys_tables" and matches;
     * non-select statements return false.
     */
    public static boolean isSystemTable(Statement2 commandNode) {
        if (commandNode.asSelect() != null) {
            return commandNode.asSelect().tableName.toLowerCase().startsWith("sys_");
        }
        return false;
    }

    /**
     * Logged at level 0 as two CRLF-terminated lines.
     */
    private void logExecution(Statement2 commandNode) {
        String string = "Executing query. Command Type=" + commandType;
        string = string + "\r\n";
        string = string + "Query Text: " + commandNode.getSql();
        string = string + "\r\n";
        this.session.log(string, 0);
    }
}
