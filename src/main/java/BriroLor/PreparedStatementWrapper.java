/*
 * Implements JDBC's PreparedStatement over a driver Statement and one stored SQL text. Parameter
 * setters do not reach the driver; instead they write named entries "@1", "@2", ... into the
 * parameter list of the CachedQueryExecutor given through setContext, replacing an entry when the
 * same index is bound again. Setters taking an InputStream or Reader first read their source to
 * the end and bind the resulting String. The no-argument execute, executeQuery, executeUpdate and
 * addBatch run the stored SQL text on the driver statement, and every plain Statement method
 * passes straight through to it. setContext must be called before any setter or clearParameters.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A prepared statement over a driver statement: the i-th '?' of the SQL is bound as parameter
 * "@i", counting from 1 as the parser numbers them, in the executor's parameter list.
 */
public class PreparedStatementWrapper implements PreparedStatement {
	/**
	 * The driver statement that all execution and every Statement setting is forwarded to; close
	 * closes it.
	 */
	protected Statement statement;
	/**
	 * SQL text run by the no-argument execute methods and addBatch, always read through getSql.
	 */
	protected String sql;
	/**
	 * Owner of the parameters list the setters and clearParameters write to; it stays null until
	 * setContext, and those calls reach through it without a null check.
	 */
	protected CachedQueryExecutor context;

	public PreparedStatementWrapper(Statement statement, String sql) {
		this.statement = statement;
		this.sql = sql;
	}

	/**
	 * Attaches the executor whose parameters list receives bindings; a later call sends all
	 * further setters to the new executor's list and leaves the entries in the old one in place.
	 */
	public void setContext(CachedQueryExecutor context) {
		this.context = context;
	}

	/**
	 * Every execution path that uses the stored SQL reads it here, so a subclass overriding this
	 * changes the text that executeQuery, executeUpdate, execute and addBatch send.
	 */
	protected String getSql() {
		return sql;
	}

	private void setParameter(int index, Object value) throws SQLException {
		// Rejects 0 and negatives, matching JDBC's 1-based numbering; no upper bound is checked
		// because the SQL is not parsed here.
		if (index < 1)
			throw new SQLException("Parameter index out of range: " + index);
		String name = "@" + index;
		for (int i = 0; i < context.parameters.size(); i++) {
			if (name.equals(context.parameters.get(i).name)) {
				context.parameters.set(i, new ParamSpec(name, value));
				return;
			}
		}
		context.parameters.add(new ParamSpec(name, value));
	}

	/**
	 * Reads the reader to its end through a 4096-char buffer and returns the text; a null reader
	 * yields null, which is then bound the same way as setNull.
	 */
	private static String readText(Reader reader) throws SQLException {
		if (reader == null)
			return null;
		try {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			// Stops on the first read that returns 0 or less, which covers the -1 end-of-stream
			// result.
			for (int n; (n = reader.read(buffer)) > 0; )
				text.append(buffer, 0, n);
			return text.toString();
		} catch (IOException e) {
			// Turns the I/O failure into SQLException so the setters keep their JDBC signature;
			// only the message is carried over, not the cause.
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Decodes all remaining bytes of the stream with the given charset into one String; a null
	 * stream yields null.
	 */
	private static String readText(InputStream stream, Charset charset) throws SQLException {
		if (stream == null)
			return null;
		try {
			return new String(stream.readAllBytes(), charset);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Only this object itself can be unwrapped; the driver statement is not reachable this way,
	 * and isWrapperFor applies the same isInstance test so the two agree.
	 */
	public <T> T unwrap(Class<T> type) throws SQLException {
		if (type.isInstance(this))
			return type.cast(this);
		throw new SQLException("Not a wrapper for " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) throws SQLException {
		return type.isInstance(this);
	}

	/**
	 * From here on, the Statement methods delegate one-to-one to the driver statement; the forms
	 * that take their own SQL text ignore the stored SQL and the bound parameters.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		return statement.executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException {
		return statement.executeUpdate(sql);
	}

	public void close() throws SQLException {
		statement.close();
	}

	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	public void setMaxFieldSize(int value) throws SQLException {
		statement.setMaxFieldSize(value);
	}

	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	public void setMaxRows(int value) throws SQLException {
		statement.setMaxRows(value);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		statement.setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	public void setQueryTimeout(int value) throws SQLException {
		statement.setQueryTimeout(value);
	}

	public void cancel() throws SQLException {
		statement.cancel();
	}

	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	public void setCursorName(String name) throws SQLException {
		statement.setCursorName(name);
	}

	public boolean execute(String sql) throws SQLException {
		return statement.execute(sql);
	}

	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	public void setFetchDirection(int value) throws SQLException {
		statement.setFetchDirection(value);
	}

	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	public void setFetchSize(int value) throws SQLException {
		statement.setFetchSize(value);
	}

	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	public void addBatch(String sql) throws SQLException {
		statement.addBatch(sql);
	}

	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	public Connection getConnection() throws SQLException {
		return statement.getConnection();
	}

	public boolean getMoreResults(int value) throws SQLException {
		return statement.getMoreResults(value);
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return statement.getGeneratedKeys();
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return statement.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return statement.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return statement.executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return statement.execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return statement.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return statement.execute(sql, columnNames);
	}

	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	public void setPoolable(boolean enable) throws SQLException {
		statement.setPoolable(enable);
	}

	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	public void closeOnCompletion() throws SQLException {
		statement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	/**
	 * Sends the stored SQL text as is to the driver; the values bound through the setters are not
	 * passed in this call and live only in the context's parameter list.
	 */
	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery(getSql());
	}

	public int executeUpdate() throws SQLException {
		return statement.executeUpdate(getSql());
	}

	public void setNull(int index, int sqlType) throws SQLException {
		setParameter(index, null);
	}

	public void setBoolean(int index, boolean value) throws SQLException {
		setParameter(index, Boolean.valueOf(value));
	}

	public void setByte(int index, byte value) throws SQLException {
		setParameter(index, Byte.valueOf(value));
	}

	public void setShort(int index, short value) throws SQLException {
		setParameter(index, Short.valueOf(value));
	}

	public void setInt(int index, int value) throws SQLException {
		setParameter(index, Integer.valueOf(value));
	}

	public void setLong(int index, long value) throws SQLException {
		setParameter(index, Long.valueOf(value));
	}

	public void setFloat(int index, float value) throws SQLException {
		setParameter(index, Float.valueOf(value));
	}

	public void setDouble(int index, double value) throws SQLException {
		setParameter(index, Double.valueOf(value));
	}

	public void setBigDecimal(int index, BigDecimal value) throws SQLException {
		setParameter(index, value);
	}

	public void setString(int index, String value) throws SQLException {
		setParameter(index, value);
	}

	public void setBytes(int index, byte[] value) throws SQLException {
		setParameter(index, value);
	}

	public void setDate(int index, Date value) throws SQLException {
		setParameter(index, value);
	}

	public void setTime(int index, Time value) throws SQLException {
		setParameter(index, value);
	}

	public void setTimestamp(int index, Timestamp value) throws SQLException {
		setParameter(index, value);
	}

	/**
	 * Byte streams are decoded into text before binding: ascii, binary and blob streams as UTF-8,
	 * the unicode stream as UTF-16BE. The stream is consumed to its end.
	 */
	public void setAsciiStream(int index, InputStream value, int length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setUnicodeStream(int index, InputStream value, int length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public void setBinaryStream(int index, InputStream value, int length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Empties the whole list held by the context, not only entries this wrapper added; the next
	 * setter starts appending again.
	 */
	public void clearParameters() throws SQLException {
		context.parameters.clear();
	}

	public void setObject(int index, Object value, int targetSqlType) throws SQLException {
		setParameter(index, value);
	}

	public void setObject(int index, Object value) throws SQLException {
		setParameter(index, value);
	}

	public boolean execute() throws SQLException {
		return statement.execute(getSql());
	}

	/**
	 * Queues the stored SQL text on the driver statement's batch.
	 */
	public void addBatch() throws SQLException {
		statement.addBatch(getSql());
	}

	/**
	 * Reader-based setters bind the full text read from the reader.
	 */
	public void setCharacterStream(int index, Reader value, int length) throws SQLException {
		setParameter(index, readText(value));
	}

	/**
	 * Ref, Blob, Clob, Array, RowId, NClob and SQLXML objects have no binding here and raise
	 * SQLException, as does getParameterMetaData.
	 */
	public void setRef(int index, Ref value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setBlob(int index, Blob value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setClob(int index, Clob value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setArray(int index, Array value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return null;
	}

	public void setDate(int index, Date value, Calendar calendar) throws SQLException {
		setParameter(index, value);
	}

	public void setTime(int index, Time value, Calendar calendar) throws SQLException {
		setParameter(index, value);
	}

	public void setTimestamp(int index, Timestamp value, Calendar calendar) throws SQLException {
		setParameter(index, value);
	}

	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		setParameter(index, null);
	}

	public void setURL(int index, URL value) throws SQLException {
		setParameter(index, value);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setRowId(int index, RowId value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setNString(int index, String value) throws SQLException {
		setParameter(index, value);
	}

	public void setNCharacterStream(int index, Reader value, long length) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setNClob(int index, NClob value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setClob(int index, Reader value, long length) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setBlob(int index, InputStream value, long length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setNClob(int index, Reader value, long length) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setSQLXML(int index, SQLXML value) throws SQLException {
		throw new SQLException("This operation is not supported.");
	}

	public void setObject(int index, Object value, int targetSqlType, int scale) throws SQLException {
		setParameter(index, value);
	}

	public void setAsciiStream(int index, InputStream value, long length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setBinaryStream(int index, InputStream value, long length) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setCharacterStream(int index, Reader value, long length) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setAsciiStream(int index, InputStream value) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setBinaryStream(int index, InputStream value) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setCharacterStream(int index, Reader value) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setNCharacterStream(int index, Reader value) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setClob(int index, Reader value) throws SQLException {
		setParameter(index, readText(value));
	}

	public void setBlob(int index, InputStream value) throws SQLException {
		setParameter(index, readText(value, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setNClob(int index, Reader value) throws SQLException {
		setParameter(index, readText(value));
	}
}
