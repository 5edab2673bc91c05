package BriroLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A SQLite database with one prepared statement at a time: values are bound in order with
 * bind, and a query's rows are read with next and getValue (columns counted from 0).
 */
public class SqliteDb {
	private final String path;
	private Connection connection;
	private PreparedStatement statement;
	private ResultSet results;
	private int bindIndex;

	/**
	 * @param path the database file, or ":memory:" for a database that lives as long as it is open.
	 */
	public SqliteDb(String path) {
		this.path = path;
	}

	public void open() throws SQLException {
		// A SQLite JDBC driver must be registered, or getConnection fails.
		connection = DriverManager.getConnection("jdbc:sqlite:" + path);
	}

	Connection getConnection() {
		return connection;
	}

	public void prepare(String sql) throws SQLException {
		// The previous statement and its results are closed first, since only one is open at a
		// time.
		closeStatement();
		statement = connection.prepareStatement(sql);
		bindIndex = 0;
	}

	public void bind(Object value) throws SQLException {
		// JDBC counts parameters from 1; the counter goes up first, so the first bind sets
		// parameter 1.
		bindIndex++;
		// Other types are bound as the text of toString.
		if (value == null || value instanceof Number || value instanceof String || value instanceof byte[])
			statement.setObject(bindIndex, value);
		else
			statement.setString(bindIndex, value.toString());
	}

	/**
	 * Runs the prepared statement with the bound values; the statement stays prepared for the next
	 * set of values.
	 */
	public int executeUpdate() throws SQLException {
		int count = statement.executeUpdate();
		// The values are cleared and the counter reset, so the next set of binds starts again at
		// parameter 1.
		statement.clearParameters();
		bindIndex = 0;
		return count;
	}

	public void executeQuery() throws SQLException {
		results = statement.executeQuery();
	}

	public boolean next() throws SQLException {
		// Before any executeQuery there are no results, and this gives false.
		return results != null && results.next();
	}

	public int getColumnCount() throws SQLException {
		return results.getMetaData().getColumnCount();
	}

	public String getColumnName(int index) throws SQLException {
		// Indexes count from 0 here and from 1 in JDBC. The label is the column's alias when one
		// is given.
		return results.getMetaData().getColumnLabel(index + 1);
	}

	public Object getValue(int index) throws SQLException {
		return results.getObject(index + 1);
	}

	public boolean isClosed() throws SQLException {
		return connection == null || connection.isClosed();
	}

	public void close() throws SQLException {
		closeStatement();
		if (connection != null) connection.close();
		// After close the connection is null, so isClosed gives true.
		connection = null;
	}

	private void closeStatement() throws SQLException {
		if (results != null) results.close();
		if (statement != null) statement.close();
		// The fields are cleared, so a second close closes nothing again.
		results = null;
		statement = null;
	}
}
