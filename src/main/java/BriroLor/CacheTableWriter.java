/*
 * Mirrors data into a cache database. beginChangeSet makes sure the target table exists, caches
 * its primary keys and turns off auto-commit; clearTable, insertRow and upsertRow then build
 * parameterized SQL from a JDBC ResultSet's metadata; endChangeSet commits or rolls back and
 * releases the connection. A second group of methods creates the asys_ system tables and fills
 * them with table, column, constraint and procedure metadata. All statements go through runUpdate
 * or runReaderWithParams, which prepare a statement on the one shared connection, bind parameters
 * in list order and execute it.
 */
package BriroLor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import belvomex.RSBItem;

/**
 * Writes rows and schema metadata into a cache database through one CacheConnection. Connection use
 * is reference counted through acquire and release, and a change set runs in one transaction with
 * auto-commit off.
 */
public class CacheTableWriter {

	/**
	 * Set only by beginChangeSet and cleared by endChangeSet; ensureChangeSetActive treats an
	 * empty value as no active change set.
	 */
	private String tableName = null;
	private java.util.List<belvomex.RSBItem> items = null;
	/**
	 * Counts acquire calls that have not yet been released; release closes the connection once
	 * this falls to zero or below.
	 */
	private int depth = 0;
	/**
	 * While true, release returns without decrementing depth or closing the connection.
	 */
	private boolean holdOpen = false;

	private int timeout = 5000;

	static final int CACHEKIND_H2 = 1;
	static final int CACHEKIND_ACCESS = 2;
	static final int CACHEKIND_SYBASE = 3;

	/**
	 * Key column lists cached per table under the upper-cased table name, each loaded once by
	 * loadPrimaryKeys.
	 */
	private java.util.Hashtable<String, java.util.List<String>> primaryKeys = new java.util.Hashtable<String, java.util.List<String>>();

	private CacheConnection connection;
	private String connectionString;
	private boolean changeSetActive;

	public CacheTableWriter(String driver, String connection) throws Exception {
		// Built before validation and used only in log messages; driver "h2" with connection
		// "mem:x" gives "h2[mem:x]".
		connectionString = driver + "[" + connection + "]";

		if (driver == null || driver.length() <= 0) {
			throw new Exception("The CacheDriver must be provided.");
		}

		if (connection == null || connection.length() <= 0) {
			throw new Exception("The CacheConnection must be provided.");
		}

		this.connection = new CacheConnection(driver, connection);
	}

	/**
	 * The acquire here is balanced by the release in endChangeSet, so the connection stays open
	 * for the whole change set. The table is created before its keys are read because the keys
	 * come from database metadata, and auto-commit is turned off only after that.
	 */
	public void beginChangeSet(String tableName, java.util.List<belvomex.RSBItem> items)
			throws Exception {
		if (changeSetActive) {
			throw new Exception(
					"Cannot begin a new changeset before completing the previous one.");
		}

		this.tableName = tableName;
		this.items = items;

		acquire();
		createTableIfMissing(tableName, items);
		getPrimaryKeys(tableName);
		connection.setAutoCommit(false);
		changeSetActive = true;

	}

	/**
	 * The cache check is case-insensitive, but the metadata lookup uses the name with the casing
	 * the database reports. A table with no primary key, or one that is not found, is cached with
	 * an empty list.
	 */
	private void loadPrimaryKeys(String tableName) throws SQLException {
		if(primaryKeys.containsKey(tableName.toUpperCase())){
			return;
		}
		
		// use the table name with the case the database reports
		for(String name : connection.getTableNames()){
			if(name.equalsIgnoreCase(tableName)){
				tableName = name;
				break;
			}
		}
		
		ResultSet pks = connection.getMetaData().getPrimaryKeys(null,
				null, tableName);
		java.util.List<String> list = new java.util.ArrayList<String>();

		while (pks.next()) {
			list.add(pks.getString("COLUMN_NAME"));
		}

		primaryKeys.put(tableName.toUpperCase(), list);
	}

	/**
	 * Loads the key list on first use, then returns the list cached under the upper-cased name.
	 */
	public java.util.List<String> getPrimaryKeys(String tableName)
			throws SQLException {

		loadPrimaryKeys( tableName);
		
		if (primaryKeys.containsKey(tableName.toUpperCase())) {
			return primaryKeys.get(tableName.toUpperCase());
		} else {
			return new java.util.ArrayList<String>();
		}

	}

	public void endChangeSet(boolean isCommit) throws SQLException {
		try {
			// These fields are cleared before commit or rollback, so ensureChangeSetActive rejects
			// further writes even if the commit throws.
			tableName = null;
			items = null;

			if (changeSetActive) {
				if (isCommit) {
					connection.commit();
				} else {
					connection.rollback();
				}

			}
		} finally {
			// The finally block releases the acquire made by beginChangeSet even when commit or
			// rollback fails.
			changeSetActive = false;
			release();
		}
	}

	/**
	 * Reopening a closed connection resets depth, so the first acquire gives 1, a nested acquire
	 * gives 2, and two releases bring it back to 0 and close the connection.
	 */
	public void acquire() throws SQLException {
		if (connection.isClosed()) {
			connection.open();
			logMessage(Formatter.format("Opening connection: {0}.",
					new String[] { connectionString }), 2);
			depth = 0;
		}

		depth++;
	}

	/**
	 * Does nothing once the connection is closed, so an extra release cannot drive depth down
	 * further.
	 */
	public void release() throws SQLException {
		if (!connection.isClosed()) {
			if (holdOpen) {
				return;
			}

			logMessage(Formatter.format("Releasing connection: {0}.",
					new String[] { connectionString }), 2);
			depth--;
			if (depth <= 0)
				connection.close();
		}
	}

	public void close() throws SQLException {
		if (connection == null || connection.isClosed()) {
			return;
		}

		logMessage(Formatter.format("Closing connection: {0}.", new String[] { connectionString }), 2);
		// Closes the connection whatever depth is, and resets depth so that a later acquire
		// reopens from a clean count.
		depth = 0;
		connection.close();

		if (holdOpen && autoClose) {
		}

	}

	/**
	 * The kind value is passed to the connection's setBehavior, and the result set returned is the
	 * one left on the connection.
	 */
	public ResultSet executeReader(String sqlCmd, int kind, List<ParamSpec> params) throws Exception {
		return runReader(sqlCmd, kind, toParameters(params));
		
	}

	private ResultSet runReader(String command, int behavior, java.util.List<DbParameter> parameters) throws Exception {
		runReaderWithParams(command, behavior, parameters);
		return connection.getResultSet();
	}


	public int executeUpdate(String sqlCmd, java.util.List<ParamSpec> parameters) throws Exception {
		return runUpdate(sqlCmd, toParameters(parameters));
	}

	/**
	 * Keeps the order of the specs, which must match the order of the ? placeholders in the
	 * command.
	 */
	private java.util.List<DbParameter> toParameters(java.util.List<ParamSpec> parameters) throws Exception {
		java.util.List<DbParameter> list = new java.util.ArrayList<DbParameter>();

		for (ParamSpec spec : parameters) {
			DbParameter parameter = new DbParameter(sqlTypeOf(spec.typeName), spec.value);
			parameter.setName(spec.name);
			list.add(parameter);
		}

		return list;
	}

	/**
	 * Matching ignores case, so "xs:DateTime" becomes "xs:datetime" and maps to TIMESTAMP. Boolean
	 * maps to TINYINT, and any unlisted name, such as "string", falls through to VARCHAR.
	 */
	private int sqlTypeOf(String xmlType) throws SQLException {
		String lower = xmlType.toLowerCase();

		if (lower.equals("int") || lower.equals("xs:int")
				|| lower.equals("integer") || lower.equals("xs:integer")
				|| lower.equals("int32")) {
			return java.sql.Types.INTEGER;
		}

		if (lower.equals("decimal") || lower.equals("xs:decimal")) {
			return java.sql.Types.DECIMAL;
		}

		if (lower.equals("time") || lower.equals("xs:time")) {
			return java.sql.Types.TIME;
		}

		if (lower.equals("long") || lower.equals("xs:long")) {
			return java.sql.Types.BIGINT;
		}

		if (lower.equals("boolean") || lower.equals("xs:boolean")) {
			return java.sql.Types.TINYINT;
		}

		if (lower.equals("datetime")
				|| lower.equals("xs:datetime") || lower.equals("date")
				|| lower.equals("xs:date")) {
			return java.sql.Types.TIMESTAMP;
		}

		if (lower.equals("double") || lower.equals("xs:double")) {
			return java.sql.Types.DOUBLE;
		}

		if (lower.equals("object")) {
			return java.sql.Types.JAVA_OBJECT;
		}
		return java.sql.Types.VARCHAR;
	}

	private int runUpdate(String command, java.util.List<DbParameter> parameters)
			throws Exception {
		int affected = 0;

		// The connection must already be open through acquire; this method never opens it itself.
		if (connection.isClosed()) {
			throw new Exception("Connection must be acquired first");
		}

		connection.prepare(command);
		for (DbParameter cmdParam : parameters) {
			DbParameter parameter = cmdParam;
			connection.addParameter(parameter);
		}

		connection.execute();

		affected = connection.getUpdateCount();

		return affected;
	}

	/**
	 * The rows are left on the connection, and callers read them through connection.getResultSet or connection.next.
	 */
	private void runReaderWithParams(String command, int behavior, java.util.List<DbParameter> parameters) throws Exception{

		if (connection.isClosed()) {
			throw new Exception("Connection must be acquired first");
		}

		connection.prepare(command);
		// The behavior is set after prepare and before the parameters are bound.
		connection.setBehavior(behavior);
		for (DbParameter cmdParam : parameters) {
			DbParameter parameter = cmdParam;
			connection.addParameter(parameter);
		}

		connection.executeQuery();

		logMessage(Formatter.format("Executing reader for command: {0}.",
				new String[] { command }), 2);

	}

	private void createTableIfMissing(String tableName,
			java.util.List<belvomex.RSBItem> items) throws Exception {
		if (!tableExists(tableName)) {
			createTableFromItems(tableName, items);
		}
	}

	/**
	 * Acquires and releases on its own, so it works whether or not the caller already holds the
	 * connection.
	 */
	public boolean tableExists(String tableName) throws SQLException {
		acquire();
		try {
			String[] tables = connection.getTableNames();
			for (String name : tables) {
				if (name.equalsIgnoreCase(tableName)) {
					return true;
				}
			}
			return false;
		} finally {
			release();
		}
	}

	/**
	 * Builds CREATE TABLE from each item's COLUMN_NAME, TYPE_NAME and COLUMN_SIZE attributes.
	 * COLUMN_SIZE must parse as an integer, or NumberFormatException is thrown. Key columns become
	 * the PRIMARY KEY. For example, key columns A and B give PRIMARY KEY ("A", "B") with quoting
	 * as the connection applies it.
	 */
	private void createTableFromItems(String tableName,
			java.util.List<belvomex.RSBItem> items) throws Exception {
		// The connection is acquired before the SQL is built because quoteIdentifier and
		// getSqlType both go through it.
		acquire();
		StringBuilder colDefs = new StringBuilder();
		StringBuilder pkColDefs = new StringBuilder();
		colDefs.append("CREATE TABLE ").append(connection.quoteIdentifier(tableName))
				.append(" (");

		try {
			for (int i = 0; i < items.size(); i++) {
				belvomex.RSBItem item = items.get(i);
				if (i > 0) {
					colDefs.append(", ");
				}

				String colName = item.getAttr("COLUMN_NAME");
				String typeName = item.getAttr("TYPE_NAME");
				String colSizeStr = item.getAttr("COLUMN_SIZE");
				boolean isKey = BoolUtils.isTrue(
						item.getAttr("IsKey"));
				int colSize = Integer.parseInt(colSizeStr);
				// The connection turns the item's type name and column size into its own column
				// type text.
				String xmlTypeName = connection
						.getSqlType(typeName, colSize);
				colDefs.append(connection.quoteIdentifier(colName)).append(" ")
						.append(xmlTypeName);

				if (isKey) {
					if (pkColDefs.length() > 0) {
						pkColDefs.append(", ");
					}
					pkColDefs.append(connection.quoteIdentifier(colName));
				}
			}
			// With no key column the key falls back to Id, so CREATE TABLE succeeds only if the
			// items include an Id column.
			if (pkColDefs.length() == 0) {
				pkColDefs.append(connection.quoteIdentifier("Id"));
			}

			colDefs.append(", PRIMARY KEY (").append(pkColDefs).append("))");

			runUpdate(colDefs.toString(), new java.util.ArrayList<DbParameter>());
		} finally {
			release();
		}
	}

	/**
	 * The DELETE runs inside the change set's transaction, so it is committed or rolled back
	 * together with the rows written after it.
	 */
	public void clearTable() throws Exception {
		ensureChangeSetActive();
		runUpdate(Formatter.format("DELETE FROM {0}",
				new String[] { connection.quoteIdentifier(tableName) }),
				new java.util.ArrayList<DbParameter>());
	}

	private void ensureChangeSetActive() throws Exception {

		if (Formatter.isEmpty(tableName)) {
			throw new Exception(
					"Can only modify cache while in a change set is active");
		}
	}

	/**
	 * Inserts the row dr is currently positioned on, with one placeholder for each column in its
	 * metadata.
	 */
	public void insertRow(ResultSet dr) throws Exception {
		ensureChangeSetActive();
		java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
		StringBuilder command = buildInsertCommand(dr, parameters);
		runUpdate(command.toString(), parameters);
	}

	/**
	 * Columns A and B give INSERT INTO "T" ("A", "B") VALUES (?, ?) with two parameters typed from
	 * the metadata, quoted as the connection quotes identifiers.
	 */
	private StringBuilder buildInsertCommand(ResultSet dr,
			java.util.List<DbParameter> parameters) throws SQLException {
		int columnCount = getColumnCount(dr);
		StringBuilder colValues = new StringBuilder();
		connection.getSchemaPrefix();
		colValues.append("INSERT INTO ")
				.append(connection.quoteIdentifier(tableName)).append(" (");
		for (int i = 1; i <= columnCount; i++) {
			if (i > 1) {
				colValues.append(", ");
			}
			colValues.append(connection.quoteIdentifier(getColumnName(dr, i)));
		}
		colValues.append(") VALUES (");
		for (int i = 1; i <= columnCount; i++) {
			if (i > 1) {
				colValues.append(", ");
			}
			colValues.append("?");
			parameters.add(new DbParameter(getColumnType(dr, i), getColumnValue(
					dr, i)));
		}
		colValues.append(")");
		return colValues;
	}

	/**
	 * Returns the number of matching rows, where 0 tells upsertRow to insert the row instead.
	 */
	private int updateRow(ResultSet dr) throws Exception {
		ensureChangeSetActive();
		java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
		boolean[] selectForUpdate = new boolean[1];
		StringBuilder sqlCmd = buildUpdateCommand(dr, parameters, selectForUpdate);

		// a row made only of key columns can't be updated; check whether it exists instead
		if (selectForUpdate[0]) {
			runReaderWithParams(sqlCmd.toString(), 0,
					parameters);
			if (connection.next()) {
				return 1;
			}
			return 0;
		}
		return runUpdate(sqlCmd.toString(), parameters);
	}
	

	/**
	 * nonPrimaryFound stays true until the first non-key column is written, so it both suppresses
	 * the leading comma and, if still true after the loop, marks a row made only of key columns.
	 * SET parameters are added before key parameters to match the placeholder order; columns Id
	 * (key) and Name give UPDATE "T" SET "Name" = ? WHERE "Id" = ?.
	 */
	private StringBuilder buildUpdateCommand(ResultSet dr,
			java.util.List<DbParameter> parameters, boolean[] selectForUpdate)
			throws Exception {
		StringBuilder sqlCmd = new StringBuilder();
		selectForUpdate[0] = false;

		sqlCmd.append("UPDATE ").append(connection.quoteIdentifier(tableName))
				.append(" SET ");
		boolean nonPrimaryFound = true;
		java.util.List<Integer> primaryOrdinals = new java.util.ArrayList<Integer>();

		int columnCount = getColumnCount(dr);
		for (int i = 1; i <= columnCount; i++) {
			if (!isPrimaryKeyColumn(dr, i)) {
				if (!nonPrimaryFound) {
					sqlCmd.append(", ");
				}

				sqlCmd.append(connection.quoteIdentifier(getColumnName(dr, i)))
						.append(" = ?");

				parameters.add(new DbParameter(getColumnType(dr, i), getColumnValue(dr, i)));
				nonPrimaryFound = false;
			} else {
				primaryOrdinals.add(i);
			}
		}

		if (primaryOrdinals.size() <= 0) {
			throw new Exception(
					"The primary keys are needed to update the cached rows.");
		}

		boolean isFirstWhereClause = true;
		if (nonPrimaryFound) {
			selectForUpdate[0] = true;
			// The UPDATE text is discarded here, and since no SET parameters were added, the
			// parameter list holds only the key values for the SELECT.
			sqlCmd.setLength(0);
			sqlCmd.append("SELECT * FROM ");
			sqlCmd.append(connection.quoteIdentifier(tableName));
		}

		sqlCmd.append(" WHERE ");
		for (int i = 0; i < primaryOrdinals.size(); i++) {
			if (!isFirstWhereClause) {
				sqlCmd.append(" AND ");
			}

			int idx = primaryOrdinals.get(i);

			sqlCmd.append(connection.quoteIdentifier(getColumnName(dr, idx)))
					.append(" = ?");
			parameters.add(new DbParameter(getColumnType(dr, idx), getColumnValue(dr, idx)));
			isFirstWhereClause = false;
		}
		return sqlCmd;
	}

	public String getTableName2() {
		return connection.getDriverName();
	}

	private Object getColumnValue(ResultSet dr, int ordinal)
			throws SQLException {
		return dr.getObject(ordinal);
	}

	private String getColumnName(ResultSet dr, int ordinal)
			throws SQLException {
		ResultSetMetaData metaData = dr.getMetaData();
		return metaData.getColumnName(ordinal);
	}

	private int getColumnCount(ResultSet dr) throws SQLException {
		ResultSetMetaData metaData = dr.getMetaData();
		return metaData.getColumnCount();
	}

	/**
	 * The table name comes from column 1 of the result metadata rather than from the tableName
	 * field, so keys for that table must already be cached under its upper-cased name.
	 */
	private boolean isPrimaryKeyColumn(ResultSet dr, int ordinal)
			throws SQLException {
		ResultSetMetaData metaData = dr.getMetaData();
		String tableName = metaData.getTableName(1);

		java.util.List<String> cols = primaryKeys.get(tableName.toUpperCase());

		if (cols == null) {
			throw new SQLException(
					"We should already have the primary keys of this table before we start current transaction. Something goes wrong here.");
		}

		String columnName = metaData.getColumnName(ordinal);

		if (BoolUtils.contains(columnName, cols)) {
			return true;
		}

		return false;
	}

	private int getColumnType(ResultSet dr, int ordinal) throws SQLException {
		ResultSetMetaData metaData = dr.getMetaData();
		return metaData.getColumnType(ordinal);
	}

	/**
	 * Tries an update first and inserts only when no row matched; for a key-only row, the
	 * existence check takes the place of the update.
	 */
	public void upsertRow(ResultSet dr) throws Exception {
		ensureChangeSetActive();

		int affected = updateRow(dr);
		if (affected <= 0) {
			insertRow(dr);
		}
	}

	/**
	 * Both asys_tables and asys_tablecolumns start with "asys_table", so a count of two means both
	 * exist. Any exception counts as invalid.
	 */
	public boolean isCacheValid() throws SQLException {
		try {
			acquire();

			String[] tables = connection.getTableNames();
			int count = 0;
			for (int i = 0; i < tables.length; i++) {
				if (tables[i].toLowerCase().startsWith("asys_table")) {
					count++;
				}
			}
			if (count < 2) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			release();
		}
	}

	public void createSystemTables() throws Exception {
		// The outer acquire keeps the connection open across all six creations, so their inner
		// releases do not close it in between.
		acquire();
		try {
			createTablesTable();
			createTableColumnsTable();
			createProceduresTable();
			createProcedureParametersTable();
			createConstraintsTable();
			createConstraintColumnsTable();
		} finally {
			release();
		}
	}

	/**
	 * An existing table is dropped and recreated, so any metadata it held is lost.
	 */
	private void createSystemTable(String tableName, String[] columns,
			String primaryKeyName) throws Exception {
		acquire();
		try {
			java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
			if (tableExists(tableName)) {
				runUpdate("DROP TABLE " + connection.quoteIdentifier(tableName), parameters);
			}

			StringBuilder sb = new StringBuilder("CREATE TABLE ");
			sb.append(connection.quoteIdentifier(tableName)).append(" (");

			// columns holds name/type pairs
			int pos = 0;
			// i and pos advance together by two; {"Id", T, "Name", T} gives "Id" T, "Name" T.
			for (int i = 0; i < columns.length; i += 2) {
				if (i > 0) {
					sb.append(", ");
				}

				sb.append(connection.quoteIdentifier(columns[pos])).append(" ").append(columns[pos + 1]);
				pos += 2;
			}

			sb.append(", PRIMARY KEY (").append(connection.quoteIdentifier(primaryKeyName))
					.append("))");
			logMessage("Running command: " + sb.toString(), 2);
			runUpdate(sb.toString(), parameters);
			logMessage("Command completed successfully: " + sb.toString(), 2);
		} finally {
			release();
		}
	}

	private void createConstraintColumnsTable() throws Exception {

		String nvarcharType = connection.getSqlType(
				"string", 200);

		// The INSERT statements for these tables list no columns, so the column order here must
		// match the order of their values.
		String[] cols = { "Id", nvarcharType, "ConstraintId", nvarcharType,
				"ColumnId", nvarcharType };

		// The key is Id, so a constraint with several columns gets one row per column.
		String primaryKeyName = "Id";

		createSystemTable("asys_constraintcolumns", cols, primaryKeyName);
	}

	private void createConstraintsTable() throws Exception {

		String nvarcharType = connection.getSqlType(
				"string", 200);

		// A shorter type is used for ConstraintType, which only ever receives 'PRIMARY KEY' from
		// writeConstraints.
		String xmlnvarcharType = connection.getSqlType(
				"string", 40);

		String[] cols = { "Id", nvarcharType, "TableName", nvarcharType,
				"ConstraintName", nvarcharType, "ConstraintType",
				xmlnvarcharType };

		String primaryKeyName = "Id";

		createSystemTable("asys_constraints", cols, primaryKeyName);
	}

	private void createProcedureParametersTable() throws Exception {

		String nvarcharType = connection.getSqlType(
				"string", 200);

		// The 10-character type is used for Direction.
		String xmlnvarcharType = connection.getSqlType(
				"string", 10);

		String xmlIntType = connection.getSqlType(
				"int", 0);

		String[] cols = { "Id", nvarcharType, "ProcedureName", nvarcharType,
				"ParameterName", nvarcharType, "Ordinal", xmlIntType,
				"Direction", xmlnvarcharType, "DataType", nvarcharType,
				"Scale", xmlIntType };

		String primaryKeyName = "Id";

		createSystemTable("asys_procedureparameters", cols, primaryKeyName);

	}

	private void createProceduresTable() throws Exception {

		String nvarcharType = connection.getSqlType(
				"string", 200);

		String[] cols = { "Id", nvarcharType, "ProcedureName", nvarcharType,
				"ProcedureType", nvarcharType };

		String primaryKeyName = "Id";

		createSystemTable("asys_procedures", cols, primaryKeyName);

	}

	private void createTableColumnsTable() throws Exception {

		String nvarcharType = connection.getSqlType(
				"string", 200);

		String xmlIntType = connection.getSqlType(
				"int", 0);

		String[] cols = { "Id", nvarcharType, "TableName", nvarcharType,
				"ColumnName", nvarcharType, "Ordinal", xmlIntType,
				"IsNullable", xmlIntType, "DataType", nvarcharType,
				"IsDbGenerated", xmlIntType, "IsOwnedByDB", xmlIntType,
				"Scale", xmlIntType };

		String primaryKeyName = "Id";

		createSystemTable("asys_tablecolumns", cols, primaryKeyName);
	}

	private void createTablesTable() throws Exception {
		String nvarcharType = connection.getSqlType(
				"string", 200);

		// The order must match writeTableRow, which supplies Id, TableName, TableType, CatalogName
		// and SchemaName in that order.
		String[] cols = { "Id", nvarcharType, "TableName", nvarcharType,
				"TableType", nvarcharType, "CatalogName", nvarcharType,
				"SchemaName", nvarcharType };

		String primaryKeyName = "Id";

		createSystemTable("asys_tables", cols, primaryKeyName);
	}

	/**
	 * Writes one asys_tables row, one asys_tablecolumns row for each field, and then the key
	 * constraint rows.
	 */
	public void writeTableMetadata(String tableName, boolean isView,
			java.util.List<RSBItem> fields) throws Exception {
		try {
			acquire();
			writeTableRow(tableName, isView ? "VIEW" : "TABLE"); 
			for (belvomex.RSBItem item : fields) {
				writeColumnMetadata(tableName, item); 
			}
			writeConstraints(tableName, fields); 
		} finally {
			release();
		}
	}

	/**
	 * The connection's schema prefix is put in front of the name as is; a prefix "dbo." and the
	 * name "t" give "dbo.t".
	 */
	private String prefixName(String name) {
		String currentSchema = connection.getSchemaPrefix();
		return currentSchema + name;

	}

	/**
	 * Only a primary key is recorded. Table "orders" gets the constraint row ("pk_orders",
	 * "orders", "pk_orders", 'PRIMARY KEY'), plus one asys_constraintcolumns row per key field
	 * that uses the field's id as both its row id and its column id. With no key fields, nothing
	 * is written.
	 */
	private void writeConstraints(String tableName, java.util.List<RSBItem> fields) throws Exception {
		
		acquire();
		try {
			
			java.util.List<RSBItem> primaryKeys = new java.util.ArrayList<RSBItem>();
			for (belvomex.RSBItem field : fields) {
				if(SchemaMetadata.isKey(field)){
					primaryKeys.add(field);
				}
			}
			
			if(primaryKeys.size() > 0) {
				
				String sql = "INSERT INTO asys_constraints VALUES (?, ?, ?, 'PRIMARY KEY')";
				java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
				
				String constraintName = "pk_" + tableName;
				
				parameters.add(new DbParameter(java.sql.Types.VARCHAR, constraintName));
				parameters.add(new DbParameter(java.sql.Types.VARCHAR, tableName));
				parameters.add(new DbParameter(java.sql.Types.VARCHAR, constraintName));

				runUpdate(sql, parameters);

				for (belvomex.RSBItem field : primaryKeys) {
					// The same list is reused for each column row, so it is cleared before the
					// three new values are added.
					parameters.clear();
					sql = "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)";
					parameters.add(new DbParameter(java.sql.Types.VARCHAR, SchemaMetadata.getId(field)));
					parameters.add(new DbParameter(java.sql.Types.VARCHAR, constraintName));
					parameters.add(new DbParameter(java.sql.Types.VARCHAR, SchemaMetadata.getId(field)));

					runUpdate(sql, parameters);
				}
			}

		} finally {
			release();
		}

	}

	private void writeColumnMetadata(String tableName, belvomex.RSBItem item) throws Exception {
		
		acquire();
		try {
			String sql = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
			
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, SchemaMetadata.getId(item)));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, tableName));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, SchemaMetadata.getColumnName(item)));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, SchemaMetadata.getOrdinal(item)));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, SchemaMetadata.isNullable(item)));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, SchemaMetadata.getSystemDataType(item)));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, SchemaMetadata.isDbGenerated(item)));
			// The IsOwnedByDB column receives the value of isReadOnlyKey.
			parameters.add(new DbParameter(java.sql.Types.INTEGER, SchemaMetadata.isReadOnlyKey(item)));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, SchemaMetadata.getNumericScale(item)));

			runUpdate(sql, parameters);

		} finally {
			release();
		}

	}

	private void writeTableRow(String tableName, String tableType) throws Exception {
		
		acquire();
		try {
			String sql = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";
			
			java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
			
			// The table name serves as both the row Id and TableName, while catalog and schema are
			// fixed strings.
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, tableName));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, tableName));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, tableType));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, "FeedHub")); // Catalog
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, "Excel")); // Schema

			runUpdate(sql, parameters);
		} finally {
			release();
		}
	}

	/**
	 * Writes a row of type PROCEDURE, then one asys_procedureparameters row for each parameter
	 * item.
	 */
	public void writeProcedureMetadata(String procedureName, java.util.List<RSBItem> parameters)
			throws Exception {
		
		acquire();
		try {
			writeProcedureRow(procedureName, "PROCEDURE");
			for (belvomex.RSBItem parameter : parameters) {
				writeProcedureParameter(procedureName, parameter);
			}
		} finally {
			release();
		}
	}

	private void writeProcedureParameter(String procedureName, RSBItem field)
			throws Exception {
		
		acquire();
		try {
	

			String sql = "INSERT INTO asys_procedureparameters VALUES (?,?,?,?,?,?,?)";

			java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();

			// Every value comes from the item's own attributes, including ProcedureName, and not
			// from the procedureName argument.
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, field.getAttr("Id")));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, field.getAttr("ProcedureName")));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, field.getAttr("ParameterName")));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, field.getAttr("Ordinal")));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, field.getAttr("Direction")));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, field.getAttr("DataType")));
			parameters.add(new DbParameter(java.sql.Types.INTEGER, field.getAttr("Scale")));

			runUpdate(sql, parameters);
		} finally {
			release();
		}

	}

	private void writeProcedureRow(String procedureName, String procedureType)
			throws Exception {
		
		acquire();
		try {
			String sql = "INSERT INTO asys_procedures VALUES (?, ?, ?)";
		
			java.util.List<DbParameter> parameters = new java.util.ArrayList<DbParameter>();
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, procedureName));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, procedureName));
			parameters.add(new DbParameter(java.sql.Types.VARCHAR, procedureType));

			runUpdate(sql, parameters);
		} finally {
			release();
		}
	}

	/**
	 * Read only by close.
	 */
	public boolean autoClose = true;
	/**
	 * Optional; when it is null, logMessage drops messages. Every call in this class logs at level
	 * 2.
	 */
	public MessageLogger logger;

	protected void logMessage(String message, int level) {
		if(this.logger != null){
			this.logger.log(message, level);
		}
	}
}
