/*
 * Wraps one JDBC connection together with a single prepared statement and its current result set,
 * and takes SQL details from a DbDialect picked by driver name. A caller opens it, then for each
 * statement calls prepare, adds parameters and optional flags, and calls execute or executeQuery.
 * The run stores either a result set or an update count. Row readers such as next and getString
 * then work on that stored result set and take zero-based column indexes. Preparing again closes
 * the previous statement and result set and drops pending parameters, so only one statement is
 * live at a time.
 */
package BriroLor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class CacheConnection {

    public static final int VARCHAR = Types.VARCHAR;
    public static final int INTEGER = Types.INTEGER;
    public static final int DOUBLE = Types.DOUBLE;
    public static final int BIGINT = Types.BIGINT;
    public static final int TIMESTAMP = Types.TIMESTAMP;
    public static final int DECIMAL = Types.DECIMAL;
    public static final int TIME = Types.TIME;

    /**
     * Bit tested in behavior: when it is set the statement's max rows is 1, otherwise 0, which
     * JDBC treats as no limit.
     */
    public static final int SINGLE_ROW = 8;

    /**
     * Used by open when the driver name is null or empty.
     */
    private static final String DEFAULT_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /**
     * Values are bound by position in the order they were added, starting at JDBC index 1; the
     * list is emptied by prepare and after every run.
     */
    private List<DbParameter> parameters = new ArrayList<>();

    private String driverName;
    private int fetchSize;
    private String connectionString;
    private Connection connection;
    private PreparedStatement statement;
    private ResultSet resultSet;
    /**
     * -1 means no count. It is reset by prepare and at the start of each run, and is set only when
     * a run produced no result set.
     */
    private int updateCount;
    private int behavior;
    private DbDialect dialect;

    /**
     * Only stores the settings; no connection exists until open, and a null driver is replaced
     * there.
     */
    public CacheConnection(String driver, String connectionString) throws SQLException {
        if (connectionString == null) {
            throw new SQLException("Connection string can not be null.");
        }

        this.connectionString = connectionString;
        this.driverName = driver;
    }

    public String getDriverName() {
        return driverName;
    }

    public boolean isClosed() throws SQLException {
        if (connection == null) {
            return true;
        }
        return connection.isClosed();
    }

    /**
     * Returns at once when the connection is already open. The dialect is chosen here, so
     * quoteIdentifier, getSqlType and getDialectName depend on open having run.
     */
    public void open() throws SQLException {
        if (!isClosed()) {
            return;
        }

        if (driverName == null || driverName.length() <= 0) {
            driverName = DEFAULT_DRIVER;
        }

        dialect = DbDialect.forDriver(driverName);
        connection = dialect.connect(connectionString);
        applySqlitePragmas();
    }

    private void applySqlitePragmas() {
        if (!"org.sqlite.JDBC".toLowerCase().equals(getDriverName().toLowerCase())) {
            return;
        }

        try {
            runStatement("PRAGMA journal_mode = OFF;");
            runStatement("PRAGMA synchronous = OFF;");
            runStatement("PRAGMA auto_vacuum = 1;");
            runStatement("PRAGMA count_changes = 0;");
        } catch (Exception e) {
        }
    }

    private void runStatement(String sql) throws Exception {
        prepare(sql);
        execute();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (connection != null && !connection.isClosed()) {
            connection.setAutoCommit(autoCommit);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        if (connection == null) {
            throw new SQLException("Unable to retrieve the database meta.");
        }
        return connection.getMetaData();
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    public void noOp() throws SQLException {
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
     * Each release step has its own try, so a failure in one still lets the later steps run. The
     * fields are set to null so isClosed reports true and open can connect again.
     */
    public void close() throws SQLException {
        try {
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }
        } catch (Exception e) {
        }

        try {
            if (statement != null) {
                statement.close();
                statement = null;
            }
        } catch (Exception e) {
        }

        try {
            // Work left open with auto-commit off is kept: drivers differ in what close does with
            // it, and Derby refuses to close at all.
            if (connection != null && !connection.isClosed() && !connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (Exception e) {
        }

        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
        }
    }

    public void prepare(String sql) throws SQLException {
        ensureOpen();
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (Exception e) {
            }
        }
        if (statement != null) {
            try {
                statement.close();
            } catch (Exception e) {
            }
        }
        // Parameters added before prepare are dropped here, so they must be added after it.
        parameters.clear();
        updateCount = -1;
        fetchSize = 0; // reset each time a new statement is prepared.
        behavior = 0;
        // Bracketed names in the SQL are rewritten for this database before the statement is
        // prepared.
        statement = connection.prepareStatement(toCacheNames(sql));
    }

    /**
     * The SQL engine writes names in brackets; each becomes the name as this database's tables
     * were made with quoteIdentifier. Text in quotes is left as it is.
     */
    private String toCacheNames(String sql) {
        // Walks the SQL once. Quoted text is copied up to its closing quote, or to the end when
        // the quote is never closed. With double-quote quoting, SELECT [Order Id] FROM t becomes
        // SELECT "Order Id" FROM t.
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char ch = sql.charAt(i);
            if (ch == '\'' || ch == '"') {
                int end = sql.indexOf(ch, i + 1);
                end = end < 0 ? sql.length() : end + 1;
                out.append(sql, i, end);
                i = end;
            } else if (ch == '[') {
                StringBuilder name = new StringBuilder();
                int j = i + 1;
                // Inside brackets a doubled ]] stands for one ] and does not end the name, so
                // [a]]b] gives the name a]b.
                while (j < sql.length() && (sql.charAt(j) != ']' || sql.startsWith("]]", j))) {
                    name.append(sql.charAt(j));
                    j += sql.startsWith("]]", j) ? 2 : 1;
                }
                out.append(quoteIdentifier(name.toString()));
                // Moves past the closing bracket; with no closing bracket, j is at the end and the
                // loop stops.
                i = j + 1;
            } else {
                out.append(ch);
                i++;
            }
        }
        return out.toString();
    }

    public void execute() throws SQLException {
        executeInternal(false);
    }

    public void executeQuery() throws SQLException {
        executeInternal(true);
    }

    /**
     * The SQL type is also what setNull receives when the value is null after the dialect
     * sanitises it.
     */
    public void addParameter(int sqlType, Object value) {
        parameters.add(new DbParameter(sqlType, value));
    }

    public void addParameter(DbParameter param) {
        parameters.add(param);
    }

    /**
     * Flags of the reader for the next run of the prepared statement, as the executor passes
     * them; with SINGLE_ROW at most one row is read.
     */
    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public ResultSet getResultSet() throws SQLException {
        ensureResultSet();
        return resultSet;
    }

    private void executeInternal(boolean reportErrors) throws SQLException {
        if (statement == null) {
            throw new SQLException("No prepared statement to execute.");
        }
        getDialectName();
        // Clears the statement's bindings so values from a previous run do not carry over.
        statement.clearParameters();
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        updateCount = -1;
        for (int i = 0; i < parameters.size(); i++) {
            DbParameter dbParam = parameters.get(i);
            // A null result goes to setNull with the declared type. JDBC positions are one-based,
            // so list entry 0 becomes parameter 1.
            Object obj = dialect.sanitizeValue(dbParam.getValue(), dbParam.getSqlType());
            if (obj != null) {
                statement.setObject(i + 1, obj);
            } else {
                statement.setNull(i + 1, dbParam.getSqlType());
            }
        }
        // Example: behavior 9 has bit 8 set, so at most 1 row is read; behavior 1 gives 0, no
        // limit.
        statement.setMaxRows((behavior & SINGLE_ROW) != 0 ? 1 : 0);
        // True when the first result is a result set; false means an update count or no result.
        boolean sqlOK = statement.execute();
        // If reading the outcome fails, resultSet stays null and updateCount stays -1.
        try {
            if (sqlOK) {
                resultSet = statement.getResultSet();
            } else {
                updateCount = statement.getUpdateCount();
            }
        } catch (SQLException x) {
        }
        // Parameters serve one run only; running the same statement again needs them added again.
        parameters.clear();
    }

    /**
     * Readers take zero-based indexes and add one for JDBC, so index 0 means the first column;
     * ensureResultSet throws when the last run gave no rows.
     */
    public int getColumnCount3() throws SQLException {
        ensureResultSet();
        return resultSet.getMetaData().getColumnCount();
    }

    public boolean next() throws SQLException {
        ensureResultSet();
        return resultSet.next();
    }

    public String getColumnName3(int i) throws SQLException {
        ensureResultSet();
        return resultSet.getMetaData().getColumnName(i + 1);
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public Object getObject(int i) throws SQLException {
        ensureResultSet();
        return resultSet.getObject(i + 1);
    }

    public String getString(int i) throws SQLException {
        ensureResultSet();
        i++;
        return resultSet.getString(i);
    }

    public int getInt(int i) throws SQLException {
        ensureResultSet();
        return resultSet.getInt(i + 1);
    }

    public double getDouble(int i) throws SQLException {
        ensureResultSet();
        i++;
        return resultSet.getDouble(i);
    }

    /**
     * Null or empty names come back unchanged. The quote style follows the dialect's quote string:
     * with a backquote, Order Id becomes `Order Id`; with neither a bracket nor a backquote, the
     * name is wrapped in double quotes.
     */
    public String quoteIdentifier(String id) {
        if (id == null || id.length() <= 0) {
            return id;
        }
        String quote = dialect.getQuoteString();
        // Dialects that quote only when needed leave names without whitespace bare: Total stays
        // Total, while Order Id is quoted.
        if (dialect.quoteOnlyWhenNeeded() && !containsWhitespace(id)) {
            return id;
        }
        if (quote.contains("[")) {
            return "[" + id + "]";
        }
        if (quote.contains("`")) {
            return "`" + id + "`";
        }
        return "\"" + id + "\"";
    }

    private boolean containsWhitespace(String id) {
        for (int i = 0; i < id.length(); i++) {
            char ch = id.charAt(i);
            if (Character.isWhitespace(ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a type name, through the class that BoolUtils.classFor gives for it, to the dialect's
     * column type; a null or empty name counts as string.
     */
    public String getSqlType(String type, int len) throws SQLException {
        if (type == null || type.length() <= 0) {
            type = "string";
        }
        Class c = BoolUtils.classFor(type);
        // Byte and both boolean forms share the dialect's boolean type.
        if (c.equals(Byte.class) || c.equals(boolean.class) || c.equals(Boolean.class)) {
            return dialect.getBooleanTypeName();
        }
        if (c.equals(int.class) || c.equals(Integer.class)) {
            return dialect.getIntegerTypeName();
        }
        if (c.equals(long.class)) {
            return dialect.getLongTypeName();
        }
        if (c.equals(double.class)) {
            return dialect.getDoubleTypeName();
        }
        if (c.equals(BigDecimal.class)) {
            return dialect.getDecimalTypeName();
        }
        if (c.equals(java.sql.Date.class)) {
            return dialect.getDateTypeName();
        }
        if (c.equals(java.sql.Time.class)) {
            return dialect.getTimeTypeName();
        }
        // Anything not matched above becomes a varchar of at least 2000: len 50 gives 2000, and
        // len 4000 stays 4000.
        len = Math.max(2000, len);
        return dialect.getVarcharType(len);
    }

    public String[] getTableNames() throws SQLException {
        // Requires an open connection; the dialect does the listing.
        ensureOpen();
        return dialect.listTables(connection);
    }

    /**
     * The current schema and a dot, or nothing when the database reports no schema.
     */
    public String getSchemaPrefix() {
        try {
            // Also gives an empty string when there is no connection or the schema lookup throws.
            String schema = connection == null ? null : connection.getSchema();
            return schema == null ? "" : quoteIdentifier(schema) + ".";
        } catch (SQLException e) {
            return "";
        }
    }

    public String getDialectName() {
        return dialect.getName();
    }

    private void ensureOpen() throws SQLException {
        // Separate messages tell a never-opened connection from one that has been closed.
        if (connection == null) {
            throw new SQLException("You cannot operate on a JavaDb before opening it.");
        }
        if (connection.isClosed()) {
            throw new SQLException("You cannot operate on a closed JavaDb.");
        }
    }

    private void ensureResultSet() throws SQLException {
        // Readers throw here when the last run gave an update count instead of rows, or when
        // nothing has run.
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }
    }
}
