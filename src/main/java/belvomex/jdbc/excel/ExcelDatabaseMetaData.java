/*
 * Answers JDBC metadata queries for one connection by reading the schema that the DataConnection
 * engine exposes, under a single fixed catalog and schema pair. The catalog queries first check
 * isOurs, then gather engine items through tables() and columns(). They read attributes by name,
 * ignoring case, through attr(), and flatten the chosen values row after row into a list that
 * rows() hands to EmptyDataSet with the matching column layout. Name filters go through matches(),
 * which turns JDBC LIKE patterns into regular expressions. The engine is the only state; the
 * remaining methods return constant capability answers or empty results.
 */
package belvomex.jdbc.excel;

import BriroLor.Column;
import BriroLor.DataConnection;
import BriroLor.EmptyDataSet;
import BriroLor.SchemaMetadata;
import belvomex.RSBItem;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Metadata of a connection: sheets and defined names as tables, header cells as columns, and the
 * scripts' procedures, all read through the engine; the rest are the engine's fixed facts.
 */
public class ExcelDatabaseMetaData implements DatabaseMetaData {
	/**
	 * The only catalog reported: isOurs accepts it in any case, and the rows built by keys(),
	 * getProcedures, getProcedureColumns, getSchemas and getCatalogs carry it.
	 */
	private static final String CATALOG = "BelvoMex";
	/**
	 * The only schema name; schema patterns are tested against it, so null or % selects it and a
	 * pattern that does not match it yields no rows from the list methods.
	 */
	private static final String SCHEMA = "Excel";
	/**
	 * Layout of getSchemas: schema first, then catalog, the same order as the values passed with
	 * it.
	 */
	private static final Column[] SCHEMA_COLUMNS = { new Column("TABLE_SCHEM", 255, Types.VARCHAR),
			new Column("TABLE_CATALOG", 255, Types.VARCHAR) };
	/**
	 * Twenty columns in the exact order getProcedureColumns appends its values; rows travel as one
	 * flat list, so each row must add exactly this many values.
	 */
	private static final Column[] PROCEDURE_COLUMN_COLUMNS = { new Column("PROCEDURE_CAT", 255, Types.VARCHAR),
			new Column("PROCEDURE_SCHEM", 255, Types.VARCHAR), new Column("PROCEDURE_NAME", 512, Types.VARCHAR),
			new Column("COLUMN_NAME", 512, Types.VARCHAR), new Column("COLUMN_TYPE", 5, Types.SMALLINT),
			new Column("DATA_TYPE", 12, Types.INTEGER), new Column("TYPE_NAME", 32, Types.VARCHAR),
			new Column("PRECISION", 12, Types.INTEGER), new Column("LENGTH", 12, Types.INTEGER),
			new Column("SCALE", 5, Types.SMALLINT), new Column("RADIX", 5, Types.SMALLINT),
			new Column("NULLABLE", 5, Types.SMALLINT), new Column("REMARKS", 512, Types.VARCHAR),
			new Column("COLUMN_DEF", 512, Types.VARCHAR), new Column("SQL_DATA_TYPE", 12, Types.INTEGER),
			new Column("SQL_DATETIME_SUB", 12, Types.INTEGER), new Column("CHAR_OCTET_LENGTH", 12, Types.INTEGER),
			new Column("ORDINAL_POSITION", 12, Types.INTEGER), new Column("IS_NULLABLE", 5, Types.VARCHAR),
			new Column("SPECIFIC_NAME", 512, Types.VARCHAR) };
	/**
	 * Six columns for getPrimaryKeys; the key branch of keys() builds each row in this order.
	 */
	private static final Column[] PRIMARY_KEY_COLUMNS = { new Column("TABLE_CAT", 255, Types.VARCHAR),
			new Column("TABLE_SCHEM", 255, Types.VARCHAR), new Column("TABLE_NAME", 512, Types.VARCHAR),
			new Column("COLUMN_NAME", 512, Types.VARCHAR), new Column("KEY_SEQ", 5, Types.SMALLINT),
			new Column("PK_NAME", 512, Types.VARCHAR) };
	/**
	 * Thirteen columns for getIndexInfo, matched one for one by the index branch of keys().
	 */
	private static final Column[] INDEX_INFO_COLUMNS = { new Column("TABLE_CAT", 255, Types.VARCHAR),
			new Column("TABLE_SCHEM", 255, Types.VARCHAR), new Column("TABLE_NAME", 512, Types.VARCHAR),
			new Column("NON_UNIQUE", 3, Types.BOOLEAN), new Column("INDEX_QUALIFIER", 255, Types.VARCHAR),
			new Column("INDEX_NAME", 512, Types.VARCHAR), new Column("TYPE", 5, Types.SMALLINT),
			new Column("ORDINAL_POSITION", 5, Types.SMALLINT), new Column("COLUMN_NAME", 512, Types.VARCHAR),
			new Column("ASC_OR_DESC", 1, Types.VARCHAR), new Column("CARDINALITY", 19, Types.BIGINT),
			new Column("PAGES", 19, Types.BIGINT), new Column("FILTER_CONDITION", 512, Types.VARCHAR) };

	/**
	 * Source of every table, view, column and procedure listed here, and of the URL and version;
	 * getConnection wraps this same engine.
	 */
	private final DataConnection engine;

	public ExcelDatabaseMetaData(DataConnection engine) {
		this.engine = engine;
	}

	// A JDBC name pattern: '%' any text, '_' one character, null anything; case is ignored.
	private static boolean matches(String value, String pattern) {
		// A null pattern accepts every value, even a null one, before any regex is built.
		if (pattern == null)
			return true;
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash quotes the next character, so a\_b matches a_b but not axb; a backslash
			// at the very end of the pattern is taken literally.
			if (c == '\\' && i + 1 < pattern.length())
				regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// (?is) makes the match ignore case and lets . cross line breaks; String.matches needs the
		// whole value to match, so Sheet_1% accepts sheet11 data but not MySheet11. A null value
		// never matches a non-null pattern.
		return value != null && value.matches("(?is)" + regex);
	}

	/**
	 * Returns the value of the first attribute whose name equals the given one ignoring case, or
	 * null when the item has none, so missing metadata becomes null cells rather than errors. Each
	 * call scans the whole attribute list.
	 */
	private static String attr(RSBItem item, String name) throws Exception {
		for (String attr : item.listAttrs()) {
			if (attr.equalsIgnoreCase(name))
				return item.getAttr(attr);
		}
		return null;
	}

	/**
	 * True only when catalog is null or equals CATALOG ignoring case, and the schema pattern
	 * matches SCHEMA; any other catalog makes the list methods return no rows.
	 */
	private static boolean isOurs(String catalog, String schemaPattern) {
		return (catalog == null || catalog.equalsIgnoreCase(CATALOG)) && matches(SCHEMA, schemaPattern);
	}

	/**
	 * The list holds whole rows back to back, each in the layout's column order, and is passed
	 * with that layout to EmptyDataSet.
	 */
	private static ResultSet rows(List<String> values, Column[] layout) {
		return new EmptyDataSet(values.toArray(new String[0]), layout);
	}

	/**
	 * Collects engine tables, then views, keeping those whose TABLE_NAME matches the pattern and,
	 * when types is given, whose TABLE_TYPE equals one of the types ignoring case.
	 */
	private List<RSBItem> tables(String tableNamePattern, String[] types) throws Exception {
		List<RSBItem> found = new ArrayList<RSBItem>();
		// Copied into a new list so that the views are added to this list, not to the one
		// engine.getTables returned.
		List<RSBItem> all = new ArrayList<RSBItem>(engine.getTables(null));
		all.addAll(engine.getViews(null));
		for (RSBItem table : all) {
			if (!matches(attr(table, "TABLE_NAME"), tableNamePattern))
				continue;
			// A null types array keeps every table; an empty array keeps none, because the loop
			// never runs and typeWanted stays false.
			boolean typeWanted = types == null;
			// The result is true if any listed type matches; the loop keeps going after a hit.
			for (int i = 0; types != null && i < types.length; i++)
				typeWanted |= types[i].equalsIgnoreCase(attr(table, "TABLE_TYPE"));
			if (typeWanted)
				found.add(table);
		}
		return found;
	}

	/**
	 * One row per matching table, with each TABLE_INFO_COLUMNS column filled from the item
	 * attribute of the same name; an attribute the item lacks becomes null.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			if (isOurs(catalog, schemaPattern)) {
				for (RSBItem table : tables(tableNamePattern, types)) {
					// Each table adds exactly one value per layout column, which keeps the flat
					// list aligned with the rows rows() is given.
					for (Column column : SchemaMetadata.TABLE_INFO_COLUMNS)
						values.add(attr(table, column.name));
				}
			}
		} catch (Exception e) {
			// Any engine or lookup failure is reported as an SQLException carrying only the
			// original message.
			throw new SQLException(e.getMessage());
		}
		return rows(values, SchemaMetadata.TABLE_INFO_COLUMNS);
	}

	// Sheets describe their columns through sys_tablecolumns, script tables through their info.
	private List<List<RSBItem>> columns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
		// One list of column items per matching table, in tables() order; null is passed for
		// types, so tables of every type are included.
		List<List<RSBItem>> columns = new ArrayList<List<RSBItem>>();
		if (isOurs(catalog, schemaPattern)) {
			for (RSBItem table : tables(tableNamePattern, null))
				columns.add(engine.getSchemaItemsByKind(attr(table, "TABLE_NAME"), 0));
		}
		return columns;
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			for (List<RSBItem> table : columns(catalog, schemaPattern, tableNamePattern)) {
				for (RSBItem item : table) {
					// Columns are filtered after the tables were chosen by tableNamePattern; a
					// table with no matching column adds no rows.
					if (!matches(attr(item, "COLUMN_NAME"), columnNamePattern))
						continue;
					for (Column column : SchemaMetadata.COLUMN_INFO_COLUMNS)
						values.add(attr(item, column.name));
				}
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		return rows(values, SchemaMetadata.COLUMN_INFO_COLUMNS);
	}

	// The key columns (ISKEY) of a table make its primary key, which getIndexInfo lists as its one
	// unique index; both are named as the cache names the key constraint.
	private ResultSet keys(String catalog, String schemaPattern, String table, boolean asIndex) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			for (List<RSBItem> columns : columns(catalog, schemaPattern, table)) {
				// Key numbering restarts at 1 for each table, so a table whose second and fourth
				// columns are keys numbers them 1 and 2.
				int sequence = 0;
				for (RSBItem column : columns) {
					// Only columns whose ISKEY reads true in any case count; a missing ISKEY gives
					// null, which parseBoolean treats as false.
					if (!Boolean.parseBoolean(attr(column, "ISKEY")))
						continue;
					// The table name is taken from the column item, not from the table item.
					String name = attr(column, "TABLE_NAME");
					// The index row reports NON_UNIQUE false, no qualifier, type tableIndexOther
					// and ascending order, with null cardinality, pages and filter; the key row
					// holds the column and its sequence. Both name the key pk_ plus the table
					// name, so table Sales gives pk_Sales.
					String[] row = asIndex
							? new String[] { CATALOG, SCHEMA, name, "false", null, "pk_" + name, String.valueOf(DatabaseMetaData.tableIndexOther),
									String.valueOf(++sequence), attr(column, "COLUMN_NAME"), "A", null, null, null }
							: new String[] { CATALOG, SCHEMA, name, attr(column, "COLUMN_NAME"), String.valueOf(++sequence), "pk_" + name };
					// Values are appended in column order, so the list keeps whole rows back to
					// back.
					values.addAll(Arrays.asList(row));
				}
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		// The layout must follow the same asIndex branch that built the rows.
		return rows(values, asIndex ? INDEX_INFO_COLUMNS : PRIMARY_KEY_COLUMNS);
	}

	/**
	 * One row per engine procedure whose ProcedureName matches the pattern.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<String> values = new ArrayList<String>();
		try {
			if (isOurs(catalog, schemaPattern)) {
				// All procedures are fetched and then filtered here by name.
				for (RSBItem procedure : engine.getProcedureItems(null)) {
					String name = attr(procedure, "ProcedureName");
					if (!matches(name, procedureNamePattern))
						continue;
					values.add(CATALOG);
					values.add(SCHEMA);
					values.add(name);
					// These three nulls fill the places that JDBC reserves between PROCEDURE_NAME
					// and REMARKS.
					values.add(null);
					values.add(null);
					values.add(null);
					values.add(attr(procedure, "Description"));
					// Every procedure is reported as returning a result, with its Description as
					// REMARKS.
					values.add(String.valueOf(DatabaseMetaData.procedureReturnsResult));
				}
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		return rows(values, SchemaMetadata.PROCEDURE_INFO_COLUMNS);
	}

	// Only input parameters are described: the procedures take no output parameters. The engine's
	// parameter rows say nothing of whether an input is required, so nullability is unknown.
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		// Parameters are fetched per procedure by its name, one engine call for each procedure
		// that matches.
		List<String> values = new ArrayList<String>();
		try {
			if (isOurs(catalog, schemaPattern)) {
				for (RSBItem procedure : engine.getProcedureItems(null)) {
					String name = attr(procedure, "ProcedureName");
					if (!matches(name, procedureNamePattern))
						continue;
					// Counted per procedure and only for parameters that pass columnNamePattern:
					// with parameters a, b and c and pattern c, c gets ordinal 1.
					int ordinal = 0;
					for (RSBItem param : engine.getProcedureParams(name)) {
						String paramName = attr(param, "ParameterName");
						// A parameter whose name does not match is skipped before it is numbered.
						if (!matches(paramName, columnNamePattern))
							continue;
						String type = attr(param, "DataType");
						values.add(CATALOG);
						values.add(SCHEMA);
						values.add(name);
						values.add(paramName);
						// Every parameter is reported as an input, whatever its engine row holds.
						values.add(String.valueOf(DatabaseMetaData.procedureColumnIn));
						// The engine's DataType text is mapped to a java.sql.Types code and also
						// kept as TYPE_NAME.
						values.add(String.valueOf(SchemaMetadata.getJdbcType(type)));
						values.add(type);
						// Precision, length and scale are not read from the parameter row and stay
						// null.
						values.add(null);
						values.add(null);
						values.add(null);
						// Radix 10 for every parameter.
						values.add("10");
						values.add(String.valueOf(DatabaseMetaData.procedureNullableUnknown));
						values.add(attr(param, "Description"));
						// COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB and CHAR_OCTET_LENGTH are
						// left null.
						values.add(null);
						values.add(null);
						values.add(null);
						values.add(null);
						values.add(String.valueOf(++ordinal));
						// An empty IS_NULLABLE goes with the unknown NULLABLE value above; the
						// next value repeats the procedure name as SPECIFIC_NAME.
						values.add("");
						values.add(name);
					}
				}
			}
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		return rows(values, PROCEDURE_COLUMN_COLUMNS);
	}

	/**
	 * Nothing is wrapped: only a type this instance already is can be unwrapped, and any other
	 * type raises SQLException.
	 */
	public <T> T unwrap(Class<T> type) throws SQLException {
		if (type.isInstance(this))
			return type.cast(this);
		throw new SQLException("Not a wrapper for " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) throws SQLException {
		return type.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return true;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	/**
	 * Read from the engine's connectionUrl field on each call.
	 */
	public String getURL() throws SQLException {
		return engine.connectionUrl;
	}

	public String getUserName() throws SQLException {
		return "";
	}

	public boolean isReadOnly() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	/**
	 * Of the four null-ordering answers, only this one is true.
	 */
	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public String getDatabaseProductName() throws SQLException {
		return "Excel";
	}

	public String getDatabaseProductVersion() throws SQLException {
		// Version is an engine option, read at call time.
		return engine.getOption("Version");
	}

	public String getDriverName() throws SQLException {
		return "Excel JDBC Driver";
	}

	public String getDriverVersion() throws SQLException {
		return "0.0";
	}

	public int getDriverMajorVersion() {
		return 0;
	}

	public int getDriverMinorVersion() {
		return 0;
	}

	/**
	 * Data comes from local files, but not from one file per table.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	/**
	 * Comma-separated words this dialect reserves beyond the SQL:2003 keywords, as JDBC defines
	 * this list.
	 */
	public String getSQLKeywords() throws SQLException {
		return "CACHE,LIMIT,MEMORYQUERY,TOP,TRUNCATE";
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	/**
	 * A single backslash, the same escape character that matches() honors in name patterns.
	 */
	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	/**
	 * # and $ may appear in unquoted identifiers besides letters, digits and underscore.
	 */
	public String getExtraNameCharacters() throws SQLException {
		return "#$";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int value, int other) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	/**
	 * Qualified names put the catalog first and join it with a period.
	 */
	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	/**
	 * For each getMax method here, JDBC reads 0 as no limit or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	/**
	 * Only TRANSACTION_NONE, in line with the default isolation and supportsTransactions.
	 */
	public boolean supportsTransactionIsolationLevel(int value) throws SQLException {
		return value == Connection.TRANSACTION_NONE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	/**
	 * One row pairing SCHEMA with CATALOG, in SCHEMA_COLUMNS order.
	 */
	public ResultSet getSchemas() throws SQLException {
		return new EmptyDataSet(new String[] { SCHEMA, CATALOG }, SCHEMA_COLUMNS);
	}

	/**
	 * A single row holding CATALOG.
	 */
	public ResultSet getCatalogs() throws SQLException {
		return new EmptyDataSet(new String[] { CATALOG }, new Column[] { new Column("TABLE_CAT", 255, Types.VARCHAR) });
	}

	/**
	 * TABLE and VIEW, the names callers can pass as types to getTables, which compares them with
	 * each item's TABLE_TYPE attribute.
	 */
	public ResultSet getTableTypes() throws SQLException {
		return new EmptyDataSet(new String[] { "TABLE", "VIEW" }, new Column[] { new Column("TABLE_TYPE", 255, Types.VARCHAR) });
	}

	/**
	 * Privileges are not described: the result is empty and has no columns at all, like the other
	 * unsupported lists below.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schemaPattern, String namePattern, String fourth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getBestRowIdentifier(String catalog, String schemaPattern, String namePattern, int fourth, boolean fifth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getVersionColumns(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	/**
	 * The table argument goes through matches(), so null or % lists the keys of every table.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return keys(catalog, schemaPattern, namePattern, false);
	}

	public ResultSet getImportedKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getExportedKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getCrossReference(String catalog, String schemaPattern, String namePattern, String fourth, String fifth, String sixth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	/**
	 * Both the values and the layout of type info come from SchemaMetadata.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		return new EmptyDataSet(SchemaMetadata.TYPE_INFO_VALUES, SchemaMetadata.TYPE_INFO_COLUMNS);
	}

	/**
	 * The unique and approximate flags are ignored; the result is always the primary key shown as
	 * an index.
	 */
	public ResultSet getIndexInfo(String catalog, String schemaPattern, String namePattern, boolean fourth, boolean fifth) throws SQLException {
		return keys(catalog, schemaPattern, namePattern, true);
	}

	/**
	 * Only forward-only result sets are accepted.
	 */
	public boolean supportsResultSetType(int value) throws SQLException {
		return value == ResultSet.TYPE_FORWARD_ONLY;
	}

	/**
	 * Accepts only the pair of forward-only and read-only.
	 */
	public boolean supportsResultSetConcurrency(int value, int other) throws SQLException {
		return value == ResultSet.TYPE_FORWARD_ONLY && other == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean ownUpdatesAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int value) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int value) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int value) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int value) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String namePattern, int[] fourth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	/**
	 * Each call wraps the same engine in a new ExcelConnection object.
	 */
	public Connection getConnection() throws SQLException {
		return new ExcelConnection(engine);
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String namePattern, String fourth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	/**
	 * Only CLOSE_CURSORS_AT_COMMIT, the holdability that getResultSetHoldability reports.
	 */
	public boolean supportsResultSetHoldability(int value) throws SQLException {
		return value == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return 0;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return 0;
	}

	/**
	 * Reports JDBC 4.2 together with the minor version below.
	 */
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	public int getSQLStateType() throws SQLException {
		return DatabaseMetaData.sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	/**
	 * Unlike the catalog queries, this ignores the catalog argument; only the schema pattern
	 * decides between one row and none.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return new EmptyDataSet(matches(SCHEMA, schemaPattern) ? new String[] { SCHEMA, CATALOG } : new String[0], SCHEMA_COLUMNS);
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String namePattern) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String namePattern, String fourth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String namePattern, String fourth) throws SQLException {
		return new EmptyDataSet(new String[0], new Column[0]);
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
}
