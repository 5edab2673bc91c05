package BriroLor;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Statements run on a SqliteDb outside its prepared statement.
 */
public class SqliteUtils {
	/**
	 * Sets up a scratch database: it is a copy of rows that is thrown away, so it keeps no journal
	 * and waits for no disk writes.
	 */
	public static void initialize(SqliteDb db) throws SQLException {
		execute(db, "PRAGMA journal_mode = OFF");
		execute(db, "PRAGMA synchronous = OFF");
	}

	public static void execute(SqliteDb db, String sql) throws SQLException {
		Statement statement = db.getConnection().createStatement();
		try {
			statement.execute(sql);
		} finally {
			// The statement is closed even when execute throws.
			statement.close();
		}
	}

	/**
	 * An INSERT of one row into the table, with a parameter for each column in the order given.
	 */
	public static String buildInsertSql(String table, List<String> columns) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				names.append(",");
				values.append(",");
			}
			names.append("[").append(columns.get(i)).append("]");
			values.append("?");
		}
		// Example: table t and columns a, b give INSERT INTO [t] ([a],[b]) VALUES (?,?). Names are
		// bracketed as given.
		return "INSERT INTO [" + table + "] (" + names + ") VALUES (" + values + ")";
	}
}
