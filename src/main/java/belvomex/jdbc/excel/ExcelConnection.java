/*
 * Adapts a DataConnection engine to the JDBC Connection interface, and every statement, prepared
 * statement, callable statement and metadata object it hands out is built on that same engine, so
 * they all share its state. Plain statements are created only for forward-only, read-only cursors
 * closed at commit, while the prepareStatement and prepareCall overloads drop their cursor and key
 * arguments without checking them. Transaction, savepoint and client-info calls are no-ops,
 * constant answers or SQLExceptions, and close passes straight to the engine's closeAll.
 */
package belvomex.jdbc.excel;

import BriroLor.DataConnection;
import BriroLor.EmptyCallableStatement;
import BriroLor.PreparedStatementWrapper;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ExcelConnection implements Connection {

    /**
     * Engine shared by everything this connection creates; when the constructor is given null,
     * close does nothing and isValid reports false.
     */
    private DataConnection _engine;

    public ExcelConnection(DataConnection engine)
    {
        _engine = engine;
    }

	/**
	 * Accepts only the three default cursor settings and throws on the first mismatch, so for
	 * example TYPE_SCROLL_INSENSITIVE fails before concurrency or holdability are looked at.
	 */
	private void validateCursorOptions(int type, int concurrency, int holdability)
			throws SQLException {
		if (type != ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Vantor Engine only supports TYPE_FORWARD_ONLY cursors");
		}
		if (concurrency != ResultSet.CONCUR_READ_ONLY) {
			throw new SQLException(
					"Vantor Engine only supports CONCUR_READ_ONLY cursors");
		}
		if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw new SQLException(
					"Vantor Engine only supports closing cursors at commit");
		}
	}

	public Statement createStatement() throws SQLException {
		// Funnels into the three-argument overload so validation lives in one place.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
	    // The missing holdability is filled with CLOSE_CURSORS_AT_COMMIT, so only type and
	    // concurrency can fail here.
	    return createStatement(resultSetType, resultSetConcurrency,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		validateCursorOptions(resultSetType, resultSetConcurrency,
				resultSetHoldability);
		// A fresh ExcelStatement is built on every call and the connection keeps no reference to
		// it.
		return new ExcelStatement(_engine);
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return new ExcelDatabaseMetaData(_engine);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        ExcelStatement stmt = new ExcelStatement(_engine);
        // The statement must be constructed first because its constructor creates the handler
        // passed to setContext, which ties the wrapper's execution to that statement's
        // CachedQueryExecutor.
        PreparedStatementWrapper pStmt = new PreparedStatementWrapper(stmt, sql);
        pStmt.setContext(stmt.handler);
        return pStmt;

    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        ExcelStatement stmt = new ExcelStatement(_engine);
        // Built like prepareStatement, with the same handler given to the EmptyCallableStatement.
        return new EmptyCallableStatement(stmt, sql, stmt.handler);
    }

    public String getCatalog() throws SQLException
    {
        return "BelvoMex";
    }

    public boolean isReadOnly() throws SQLException
    {
        return true;
    }


    public void clearWarnings() throws SQLException {
    }

    /**
     * Closing acts on the shared engine, so it affects every statement made from this connection,
     * yet isClosed still reports false afterwards.
     */
    public void close() throws SQLException {
        if (_engine != null)
            _engine.closeAll();
    }

    public void commit() throws SQLException {
    }

    public boolean getAutoCommit() throws SQLException {
        // Auto-commit is reported off, but commit and rollback do nothing, so there is no
        // transaction to end.
        return false;
    }

    public int getHoldability() throws SQLException {
        // 2 is the value of ResultSet.CLOSE_CURSORS_AT_COMMIT, the only holdability
        // validateCursorOptions lets through.
        return 2;
    }

    public int getTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new SQLException("getTypeMap() is not supported.");
    }

    public SQLWarning getWarnings() throws SQLException {
        // Returns a new empty SQLWarning on every call instead of null, so callers never see a
        // chained warning.
        return new SQLWarning();
    }

    public boolean isClosed() throws SQLException {
        return false;
    }

    public String nativeSQL(String sql) throws SQLException
    {
        return sql;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        // The cursor arguments are ignored here, unlike createStatement, which would reject
        // non-default values.
        return prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareCall(sql);
    }

    /**
     * Generated-key and column arguments are discarded; every prepareStatement overload below
     * funnels into the single-argument form.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
        // Cursor type and concurrency are not validated for prepared statements.
        return prepareStatement(sql);
	}


	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareStatement(sql);
	}

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {

    }

    public void rollback() throws SQLException {
    }

    public void rollback(Savepoint savepoint) throws SQLException {
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
    }

    public void setCatalog(String catalog) throws SQLException {
    }

    public void setHoldability(int holdability) throws SQLException {
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public void setTransactionIsolation(int level) throws SQLException {
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    }


    /**
     * Any exception from the engine's check is rethrown as an SQLException that carries only its
     * message.
     */
    public void testConnection()
    throws SQLException
    {
        try {
            _engine.testConnection();
        }
        catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    public Clob createClob() throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLException("This operation is not supported.");
    }

    /**
     * The connection stays usable while it has an engine, as isClosed never reports it closed.
     */
    public boolean isValid(int timeout) throws SQLException {
        return _engine != null;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
    }

    public String getClientInfo(String name) throws SQLException {
        // Client info is not stored: the setters discard values, this returns null and the
        // Properties overload returns an empty set.
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    public void setSchema(String schema) throws SQLException {
    }

    /**
     * The one schema the metadata reports.
     */
    public String getSchema() throws SQLException {
        return "Excel";
    }

    public void abort(Executor executor) throws SQLException {
        // The executor is ignored and the close happens on the calling thread.
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public <T> T unwrap(Class<T> type) throws SQLException {
        // Only this object itself can be unwrapped; the engine is not exposed through unwrap.
        if (type.isInstance(this))
            return type.cast(this);
        throw new SQLException("Not a wrapper for " + type.getName());
    }

    public boolean isWrapperFor(Class<?> type) throws SQLException {
        return type.isInstance(this);
    }
}
