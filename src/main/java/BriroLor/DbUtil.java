/*
 * Static helpers that build SQL text and run it through a CacheConnection. The run helpers open
 * the connection first if it is closed. Table and column names pass through the connection's
 * quoteIdentifier, while filters and whole statements are used as given. A typical load goes
 * openSqlite, applySqlitePragmas, createTable, then buildInsertStatement once and
 * executeWithParams once per row, then closeQuietly.
 */
package BriroLor;

import java.sql.SQLException;
import java.util.Vector;

public class DbUtil
{
	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private DbUtil()
	{
	}

	/**
	 * Unlike openSqlite, this does not load a driver class; the caller must make sure the driver
	 * named in driver is available.
	 */
	public static CacheConnection openConnection(String driver, String connString) throws Exception
	{
		CacheConnection db = new CacheConnection(driver, connString);
		return db;
	}

	/**
	 * A connection to the SQLite database in the given file; it opens when first used.
	 */
	public static CacheConnection openSqlite(String database) throws ClassNotFoundException, SQLException
	{
		// Loading the class here makes a missing SQLite driver fail at once with
		// ClassNotFoundException instead of on first use.
		Class.forName("org.sqlite.JDBC");
		return new CacheConnection("org.sqlite.JDBC", "jdbc:sqlite:" + database);
	}

	public static boolean tableExists(CacheConnection db, String table) throws SQLException
	{
		if (db.isClosed()) {
			db.open();
		}
		String[] names = db.getTableNames();
		for (int i = 0; i < names.length; i++) {
			// The match ignores case, so asking for "users" finds a table listed as "USERS".
			if (names[i].equalsIgnoreCase(table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This only builds the text and runs nothing. A null or empty filter gives just SELECT * FROM
	 * plus the quoted table; any other filter follows WHERE unchanged.
	 */
	public static String selectQuery(CacheConnection db, String table, String filter)
	{
		String sql = "SELECT * FROM " + db.quoteIdentifier(table);
		if ((filter != null) && (!filter.equals(""))) {
			sql = sql + " WHERE " + filter;
		}
		return sql;
	}

	public static void dropTable(CacheConnection db, String table) throws SQLException
	{
		if (db.isClosed()) {
			db.open();
		}
		// Dropping a table that does not exist returns quietly instead of raising a database
		// error.
		if (!tableExists(db, table)) {
			return;
		}
		db.prepare("DROP TABLE " + db.quoteIdentifier(table));
		db.execute();
	}

	public static void executeUpdate(CacheConnection db, String sql) throws SQLException
	{
		if (db.isClosed()) {
			db.open();
		}
		db.prepare(sql);
		db.execute();
	}

	/**
	 * Each element of params binds to the next ? in vector order, and every value is passed with
	 * the VARCHAR type code whatever its Java type.
	 */
	public static void executeWithParams(CacheConnection db, String statement, Vector params) throws SQLException
	{
		if (db.isClosed()) {
			db.open();
		}
		db.prepare(statement);
		for (int i = 0; i < params.size(); i++) {
			// 12 is the JDBC VARCHAR type code
			db.addParameter(12, params.get(i));
		}
		db.execute();
	}

	/**
	 * A null connection is ignored, and any exception from close is swallowed, so this can sit in
	 * a finally block without hiding the first error.
	 */
	public static void closeQuietly(CacheConnection db)
	{
		try
		{
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
		}
	}

	public static void applySqlitePragmas(CacheConnection db) throws SQLException
	{
		if (db != null)
		{
			String driver = db.getDriverName();
			if (driver.toLowerCase().equals("org.sqlite.JDBC".toLowerCase()))
			{
				executeUpdate(db, "PRAGMA journal_mode = OFF;");
				executeUpdate(db, "PRAGMA synchronous = OFF;");
				executeUpdate(db, "PRAGMA auto_vacuum = 1;");
				executeUpdate(db, "PRAGMA count_changes = 0;");
			}
		}
	}

	/**
	 * A null or empty name list returns without creating anything. Columns are declared by name
	 * only, with no types.
	 */
	public static void createTable(CacheConnection db, Vector names, String tableName) throws SQLException
	{
		if ((names == null) || (names.size() <= 0)) {
			return;
		}
		StringBuffer create = new StringBuffer();
		create.append("CREATE TABLE " + db.quoteIdentifier(tableName) + " (");
		for (int col = 0; col < names.size(); col++)
		{
			String col1 = (String) names.get(col);
			if (col > 0) {
				create.append(",");
			}
			create.append(db.quoteIdentifier(col1));
		}
		create.append(")");
		executeUpdate(db, create.toString());
	}

	/**
	 * This returns null for a null or empty list. For names [a, b] and table T it gives INSERT
	 * INTO T (a,b) VALUES (?,?), with each name quoted by the connection, ready for
	 * executeWithParams.
	 */
	public static String buildInsertStatement(CacheConnection db, String tableName, Vector names)
	{
		if ((names == null) || (names.size() <= 0)) {
			return null;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO " + db.quoteIdentifier(tableName) + " (");

		for (int col = 0; col < names.size(); col++)
		{
			String col1 = (String) names.get(col);
			if (col > 0) {
				sql.append(",");
			}
			sql.append(db.quoteIdentifier(col1));
		}

		sql.append(") VALUES (");

		for (int col = 0; col < names.size(); col++)
		{
			if (col > 0) {
				sql.append(",");
			}
			sql.append("?");
		}
		sql.append(")");
		return sql.toString();
	}
}
