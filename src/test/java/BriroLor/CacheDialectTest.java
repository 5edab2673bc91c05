package BriroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text the Derby dialect gives for cache tables, and that Derby runs it with the values bound.
 */
class CacheDialectTest {
	@TempDir
	Path dir;

	@Test
	void derbyCreateAndInsertText() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		CacheConnection db = DbUtil.openConnection(DerbyDialect.DRIVER_CLASS, "jdbc:derby:" + dir.resolve("db") + ";create=true");
		try {
			db.open();
			assertEquals("integer", db.getSqlType("int", 0));
			assertEquals("timestamp", db.getSqlType("datetime", 0));
			assertEquals("varchar(2000)", db.getSqlType("string", 50));
			assertEquals("LONG VARCHAR", db.getSqlType("string", 40000));

			Vector<String> names = new Vector<String>();
			names.add("Id");
			names.add("Full Name");
			String insert = DbUtil.buildInsertStatement(db, "Sheet1", names);
			assertEquals("INSERT INTO \"Sheet1\" (\"Id\",\"Full Name\") VALUES (?,?)", insert);

			db.prepare("CREATE TABLE " + db.quoteIdentifier("Sheet1") + " (\"Id\" " + db.getSqlType("int", 0) + ", \"Full Name\" "
					+ db.getSqlType("string", 10) + ")");
			db.execute();
			db.prepare(insert);
			db.addParameter(CacheConnection.INTEGER, 1);
			db.addParameter(CacheConnection.VARCHAR, "O'Hara");
			db.execute();
			assertEquals(1, db.getUpdateCount());
			assertTrue(DbUtil.tableExists(db, "sheet1"));

			// Names in the SQL engine's brackets are written as the table was made.
			db.prepare("SELECT [Full Name] FROM [Sheet1] WHERE [Id] = ? AND [Full Name] <> '[x]'");
			db.addParameter(CacheConnection.INTEGER, 1);
			db.executeQuery();
			assertTrue(db.next());
			assertEquals("O'Hara", db.getString(0));
		} finally {
			db.close();
		}
	}

	// The engine's metadata cache writes with auto-commit off and then only closes.
	@Test
	void closeKeepsWorkLeftOpenWithAutoCommitOff() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		String url = "jdbc:derby:" + dir.resolve("db") + ";create=true";
		CacheConnection db = DbUtil.openConnection(DerbyDialect.DRIVER_CLASS, url);
		db.open();
		db.setAutoCommit(false);
		DbUtil.executeUpdate(db, "CREATE TABLE sys_tablecolumns (tablename varchar(200))");
		db.close();
		CacheConnection again = DbUtil.openConnection(DerbyDialect.DRIVER_CLASS, url);
		try {
			assertTrue(DbUtil.tableExists(again, "sys_tablecolumns"));
		} finally {
			again.close();
		}
	}
}
