/*
 * Builds and reads the metadata rows, as RSBItem attribute sets, that describe the tables,
 * procedures, columns and types of a script-driven data source, and decides where column
 * information is taken from. Static Column arrays and a flat TYPE_INFO_VALUES table are filled
 * once when the class loads. The create and build methods write each column row under both the
 * JDBC getColumns labels and the attribute names that the package-private getters read back, so a
 * row from buildColumnItem can answer isKey or isReadOnly. Other helpers add and strip the #Cache
 * and #Deleted name suffixes, and turn a semicolon-separated filter string into add, remove and
 * star rules that isIncluded applies to rows.
 */
package BriroLor;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBUtils;

/**
 * Holds no instance state: every field and method is static, and the non-final arrays are shared
 * by all callers once the static block has run.
 */
public class SchemaMetadata {
	/**
	 * Both suffixes are matched case-insensitively by isCacheTable and isDeletedTable, and the
	 * methods use the literal text rather than these constants, so changing a value here alone
	 * changes nothing they do.
	 */
	public static final String CACHE_SUFFIX = "#Cache";
	public static final String DELETED_SUFFIX = "#Deleted";
	/**
	 * Same "2000" the methods write literally: the fallback length in buildColumnItem, the length
	 * createColumnItem passes, and the fixed BUFFER_LENGTH and CHAR_OCTET_LENGTH values.
	 */
	public static final String DEFAULT_SIZE = "2000";
	/**
	 * Same 18 that buildColumnItem falls back to when no precision string is given; it caps
	 * DECIMAL_DIGITS for int and double columns.
	 */
	public static final int DEFAULT_PRECISION = 18;
	public static final int MAX_NAME_LENGTH = 255;
	/**
	 * Labels of the JDBC getColumns result; buildColumnItem writes a value under each, keeping the
	 * same spelling as the COLUMN_INFO_COLUMNS definitions, including SCOPE_CATLOG.
	 */
	public static final String JDBC_TABLE_CAT = "TABLE_CAT";
	public static final String JDBC_TABLE_SCHEM = "TABLE_SCHEM";
	public static final String JDBC_TABLE_NAME = "TABLE_NAME";
	public static final String JDBC_COLUMN_NAME = "COLUMN_NAME";
	public static final String JDBC_DATA_TYPE = "DATA_TYPE";
	public static final String JDBC_TYPE_NAME = "TYPE_NAME";
	public static final String JDBC_COLUMN_SIZE = "COLUMN_SIZE";
	public static final String JDBC_BUFFER_LENGTH = "BUFFER_LENGTH";
	public static final String JDBC_DECIMAL_DIGITS = "DECIMAL_DIGITS";
	public static final String JDBC_NUM_PREC_RADIX = "NUM_PREC_RADIX";
	public static final String JDBC_NULLABLE = "NULLABLE";
	public static final String JDBC_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
	public static final String JDBC_REMARKS = "REMARKS";
	public static final String JDBC_COLUMN_DEF = "COLUMN_DEF";
	public static final String JDBC_SQL_DATA_TYPE = "SQL_DATA_TYPE";
	public static final String JDBC_SQL_DATETIME_SUB = "SQL_DATETIME_SUB";
	public static final String JDBC_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
	public static final String JDBC_ORDINAL_POSITION = "ORDINAL_POSITION";
	public static final String JDBC_IS_NULLABLE = "IS_NULLABLE";
	public static final String JDBC_ISKEY = "ISKEY";
	public static final String JDBC_SCOPE_CATLOG = "SCOPE_CATLOG";
	public static final String JDBC_SCOPE_SCHEMA = "SCOPE_SCHEMA";
	public static final String JDBC_SCOPE_TABLE = "SCOPE_TABLE";
	public static final String JDBC_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";
	/**
	 * Attribute names the package-private getters read; buildColumnItem sets only some of them
	 * (ColumnName, TableName, DataType, SystemDataType, IsKey, IsReadOnly, Properties).
	 */
	public static final String ATTR_ID = "Id";
	public static final String ATTR_COLUMN_NAME = "ColumnName";
	public static final String ATTR_COLUMN_ORDINAL = "ColumnOrdinal";
	public static final String ATTR_ORDINAL = "Ordinal";
	public static final String ATTR_TABLE_NAME = "TableName";
	public static final String ATTR_BASE_SERVER_NAME = "BaseServerName";
	public static final String ATTR_BASE_SCHEMA_NAME = "BaseSchemaName";
	public static final String ATTR_BASE_CATALOG_NAME = "BaseCatalogName";
	public static final String ATTR_BASE_TABLE_NAME = "BaseTableName";
	public static final String ATTR_BASE_COLUMN_NAME = "BaseColumnName";
	public static final String ATTR_IS_DB_GENERATED = "IsDBGenerated";
	public static final String ATTR_COLUMN_SIZE = "ColumnSize";
	public static final String ATTR_IS_LONG = "IsLong";
	public static final String ATTR_IS_KEY = "IsKey";
	public static final String ATTR_IS_ROW_VERSION = "IsRowVersion";
	public static final String ATTR_SYSTEM_DATA_TYPE = "SystemDataType";
	public static final String ATTR_DATA_TYPE = "DataType";
	public static final String ATTR_IS_NULLABLE = "IsNullable";
	public static final String ATTR_IS_EXPRESSION = "IsExpression";
	public static final String ATTR_IS_HIDDEN = "IsHidden";
	public static final String ATTR_IS_READ_ONLY = "IsReadOnly";
	public static final String ATTR_DESCRIPTION = "Description";
	public static final String ATTR_IS_AUTO_INCREMENT = "IsAutoIncrement";
	public static final String ATTR_IS_UNIQUE = "IsUnique";
	public static final String ATTR_NON_VERSIONED_PROVIDER_TYPE = "NonVersionedProviderType";
	public static final String ATTR_ALLOW_DB_NULL = "AllowDBNull";
	public static final String ATTR_PROVIDER_TYPE = "ProviderType";
	public static final String ATTR_NUMERIC_SCALE = "NumericScale";
	public static final String ATTR_NUMERIC_PRECISION = "NumericPrecision";
	public static final String ATTR_PROPERTIES = "Properties";
	/**
	 * Keys of a getTables row, as written by createTableItem.
	 */
	public static final String TABLES_TABLE_CAT = "TABLE_CAT";
	public static final String TABLES_TABLE_SCHEM = "TABLE_SCHEM";
	public static final String TABLES_TABLE_NAME = "TABLE_NAME";
	public static final String TABLES_TABLE_TYPE = "TABLE_TYPE";
	public static final String TABLES_REMARKS = "REMARKS";
	public static final String TABLES_TYPE_CAT = "TYPE_CAT";
	public static final String TABLES_TYPE_SCHEM = "TYPE_SCHEM";
	public static final String TABLES_TYPE_NAME = "TYPE_NAME";
	public static final String TABLES_SELF_REFERENCING_COL_NAME = "SELF_REFERENCING_COL_NAME";
	public static final String TABLES_REF_GENERATION = "REF_GENERATION";
	public static final String TABLE_ATTR_PROPERTIES = "Properties";
	public static final String TABLE_ATTR_ID = "Id";
	public static final String TABLE_ATTR_TABLE_NAME = "TableName";
	public static final String TABLE_ATTR_SCHEMA_NAME = "SchemaName";
	public static final String TABLE_ATTR_CATALOG_NAME = "CatalogName";
	public static final String TABLE_ATTR_TYPE = "Type";
	public static final String PROC_ATTR_ID = "Id";
	public static final String PROC_ATTR_PROCEDURE_NAME = "ProcedureName";
	public static final String PROC_ATTR_CATALOG_NAME = "CatalogName";
	public static final String PROC_ATTR_SCHEMA_NAME = "SchemaName";
	public static final String PARAM_ATTR_ID = "Id";
	public static final String PARAM_ATTR_PROCEDURE_NAME = "ProcedureName";
	public static final String PARAM_ATTR_PARAMETER_NAME = "ParameterName";
	public static final String PARAM_ATTR_ORDINAL = "Ordinal";
	public static final String PARAM_ATTR_DATA_TYPE = "DataType";
	public static final String PARAM_ATTR_SYSTEM_DATA_TYPE = "SystemDataType";
	public static final String PARAM_ATTR_DESCRIPTION = "Description";
	public static final String PARAM_ATTR_DIRECTION = "Direction";
	public static final String PARAM_ATTR_SCALE = "Scale";
	/**
	 * Left non-final and null here; the static block below assigns all five arrays before any
	 * method of the class can run.
	 */
	public static Column[] TABLE_INFO_COLUMNS = null;
	public static Column[] COLUMN_INFO_COLUMNS = null;
	public static Column[] PROCEDURE_INFO_COLUMNS = null;
	public static Column[] TYPE_INFO_COLUMNS = null;
	public static String[] TYPE_INFO_VALUES = null;
	public static final String SYS_TABLECOLUMNS_TABLE = "sys_tablecolumns";
	public static final String SYS_CONNECT_TABLE = "sys_connect";
	public static final String SYS_DISCONNECT_TABLE = "sys_disconnect";
	public static final String SYS_TABLES_TABLE = "sys_tables";
	public static final String SYS_SPS_TABLE = "sys_sps";
	public static final String SYS_VIEWS_TABLE = "sys_views";
	public static final String SYS_DATA_TABLE = "sys_data";
	public static final String SYS_PREFIX = "sys_";
	/**
	 * Separators between filter entries; parseTableFilters turns this array into the delimiter
	 * string it tokenizes on.
	 */
	public static char[] SEPARATOR_CHARS = { ';' };
	/**
	 * Extension joined to a table name in getColumnSource to look for that table's own script,
	 * e.g. "Orders" becomes "Orders.rsd".
	 */
	public static final String RSD_EXTENSION = "rsd";
	public static final String IN_KEYWORD = "IN";
	/**
	 * The value getNumericScale returns for decimal and double columns.
	 */
	public static final int NUMERIC_SCALE_CODE = 6;

	static {
		// Five getTables columns, in the same order as the first keys createTableItem sets.
		TABLE_INFO_COLUMNS = new Column[] { new Column("TABLE_CAT", 255, 12),
				new Column("TABLE_SCHEM", 255, 12), new Column("TABLE_NAME", 512, 12),
				new Column("TABLE_TYPE", 255, 12), new Column("REMARKS", 512, 12) };
		// Twenty-four column definitions; ISKEY is the one extra entry after the standard
		// getColumns labels, and only its third argument is 16.
		COLUMN_INFO_COLUMNS = new Column[] { new Column("TABLE_CAT", 255, 12), new Column("TABLE_SCHEM", 255, 12),
				new Column("TABLE_NAME", 512, 12), new Column("COLUMN_NAME", 512, 12), new Column("DATA_TYPE", 12, 4),
				new Column("TYPE_NAME", 32, 12), new Column("COLUMN_SIZE", 12, 4), new Column("BUFFER_LENGTH", 12, 4),
				new Column("DECIMAL_DIGITS", 5, 4), new Column("NUM_PREC_RADIX", 5, 4), new Column("NULLABLE", 5, 4),
				new Column("REMARKS", 512, 12), new Column("COLUMN_DEF", 512, 12), new Column("SQL_DATA_TYPE", 12, 4),
				new Column("SQL_DATETIME_SUB", 12, 4), new Column("CHAR_OCTET_LENGTH", 12, 4),
				new Column("ORDINAL_POSITION", 12, 4), new Column("IS_NULLABLE", 5, 4), new Column("SCOPE_CATLOG", 255, 12),
				new Column("SCOPE_SCHEMA", 255, 12), new Column("SCOPE_TABLE", 255, 12), new Column("SOURCE_DATA_TYPE", 5, 4),
				new Column("IS_AUTOINCREMENT", 255, 12), new Column("ISKEY", 3, 16) };
		// The three reserved columns have size 0 but keep their slots so REMARKS and
		// PROCEDURE_TYPE stay at the seventh and eighth positions.
		PROCEDURE_INFO_COLUMNS = new Column[] { new Column("PROCEDURE_CAT", 255, 12),
				new Column("PROCEDURE_SCHEM", 255, 12), new Column("PROCEDURE_NAME", 512, 12),
				new Column("reserved1", 0, 12), new Column("reserved2", 0, 12), new Column("reserved3", 0, 12),
				new Column("REMARKS", 512, 12), new Column("PROCEDURE_TYPE", 32, 5) };
		// Runs last in the static block, so TYPE_INFO_COLUMNS and TYPE_INFO_VALUES are ready
		// together with the other arrays.
		initTypeInfo();
	}

	/**
	 * Describes nine types (int, double, decimal, bit, bigint, varchar, date, datetime, time);
	 * each row's second value is its DATA_TYPE code, e.g. the int row's 4 equals Types.INTEGER,
	 * the code getJdbcType returns for "int".
	 */
	private static void initTypeInfo() {
		// Eighteen columns, matching the 18 values written for each type row below.
		TYPE_INFO_COLUMNS = new Column[18];
		TYPE_INFO_COLUMNS[0] = new Column("TYPE_NAME", 255, 12);
		TYPE_INFO_COLUMNS[1] = new Column("DATA_TYPE", 5, 4);
		TYPE_INFO_COLUMNS[2] = new Column("PRECISION", 10, 4);
		TYPE_INFO_COLUMNS[3] = new Column("LITERAL_PREFIX", 4, 12);
		TYPE_INFO_COLUMNS[4] = new Column("LITERAL_SUFFIX", 4, 12);
		TYPE_INFO_COLUMNS[5] = new Column("CREATE_PARAMS", 32, 12);
		TYPE_INFO_COLUMNS[6] = new Column("NULLABLE", 5, 4);
		TYPE_INFO_COLUMNS[7] = new Column("CASE_SENSITIVE", 3, 16);
		TYPE_INFO_COLUMNS[8] = new Column("SEARCHABLE", 3, 5);
		TYPE_INFO_COLUMNS[9] = new Column("UNSIGNED_ATTRIBUTE", 3, 16);
		TYPE_INFO_COLUMNS[10] = new Column("FIXED_PREC_SCALE", 3, 16);
		TYPE_INFO_COLUMNS[11] = new Column("AUTO_INCREMENT", 3, 16);
		TYPE_INFO_COLUMNS[12] = new Column("LOCAL_TYPE_NAME", 32, 12);
		TYPE_INFO_COLUMNS[13] = new Column("MINIMUM_SCALE", 5, 4);
		TYPE_INFO_COLUMNS[14] = new Column("MAXIMUM_SCALE", 5, 4);
		TYPE_INFO_COLUMNS[15] = new Column("SQL_DATA_TYPE", 10, 4);
		TYPE_INFO_COLUMNS[16] = new Column("SQL_DATETIME_SUB", 10, 4);
		TYPE_INFO_COLUMNS[17] = new Column("NUM_PREC_RADIX", 10, 4);
		// One row of 18 values per type, in the order of TYPE_INFO_COLUMNS
		TYPE_INFO_VALUES = new String[162];
		// Shared write cursor: each assignment advances it by one, so nine rows of 18 end exactly
		// at 162; dropping or adding one value shifts every later row into the wrong columns or
		// runs past the array.
		int i = 0;
		TYPE_INFO_VALUES[(i++)] = "int";
		TYPE_INFO_VALUES[(i++)] = "4";
		TYPE_INFO_VALUES[(i++)] = "10";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "2";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "int";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "4";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "10";

		// Unlike the integer rows, this row gives a NUM_PREC_RADIX of 2 and leaves the minimum and
		// maximum scale null.
		TYPE_INFO_VALUES[(i++)] = "double";
		TYPE_INFO_VALUES[(i++)] = "8";
		TYPE_INFO_VALUES[(i++)] = "53";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "2";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "double";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "8";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "2";

		// Decimal rows report a maximum scale of 38, equal to the precision given in the third
		// slot.
		TYPE_INFO_VALUES[(i++)] = "decimal";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = "38";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "2";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "decimal";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "38";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "10";

		// Bit leaves UNSIGNED_ATTRIBUTE, AUTO_INCREMENT and NUM_PREC_RADIX null, where the numeric
		// rows give 0 or a radix.
		TYPE_INFO_VALUES[(i++)] = "bit";
		TYPE_INFO_VALUES[(i++)] = "16";
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "2";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "bit";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "16";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;

		TYPE_INFO_VALUES[(i++)] = "bigint";
		TYPE_INFO_VALUES[(i++)] = "-5";
		TYPE_INFO_VALUES[(i++)] = "19";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "2";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "bigint";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "-5";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "10";

		// The text and temporal rows are the ones that carry a quote as both literal prefix and
		// suffix, and use 3 in the SEARCHABLE slot instead of 2.
		TYPE_INFO_VALUES[(i++)] = "varchar";
		TYPE_INFO_VALUES[(i++)] = "12";
		TYPE_INFO_VALUES[(i++)] = "8000";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "varchar";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "12";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = null;

		TYPE_INFO_VALUES[(i++)] = "date";
		TYPE_INFO_VALUES[(i++)] = "91";
		TYPE_INFO_VALUES[(i++)] = "10";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "date";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "91";
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = null;

		// Datetime and time rows differ in the SQL_DATETIME_SUB slot: 3 for datetime, 0 for time,
		// with date using 1.
		TYPE_INFO_VALUES[(i++)] = "datetime";
		TYPE_INFO_VALUES[(i++)] = "93";
		TYPE_INFO_VALUES[(i++)] = "27";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "datetime";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "7";
		TYPE_INFO_VALUES[(i++)] = "93";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		// Last row; after it the cursor stands at 162, the length of TYPE_INFO_VALUES.
		TYPE_INFO_VALUES[(i++)] = "time";
		TYPE_INFO_VALUES[(i++)] = "92";
		TYPE_INFO_VALUES[(i++)] = "16";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = "'";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "1";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "3";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
		TYPE_INFO_VALUES[(i++)] = "time";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = "7";
		TYPE_INFO_VALUES[(i++)] = "92";
		TYPE_INFO_VALUES[(i++)] = "0";
		TYPE_INFO_VALUES[(i++)] = null;
	}

	/**
	 * The catalog and schema are always the fixed values "BelvoMex" and "Excel", matching the values
	 * buildColumnItem sets.
	 */
	public static RSBItem createTableItem(String tableName, ObjectType tableType, String properties) throws RSBException {
		// TABLE_NAME and TableName carry the same name so both JDBC readers and getTableName find
		// it.
		RSBItem result = ItemFactory.createItem();
		result.setAttr("TABLE_CAT", "BelvoMex");
		result.setAttr("TABLE_SCHEM", "Excel");
		result.setAttr("TABLE_NAME", tableName);
		result.setAttr("TableName", tableName);
		// Only the two enum values are tested; any other type, including null, is reported as
		// STORED_PROCEDURE.
		if (tableType == ObjectType.ST_TABLE) {
			result.setAttr("TABLE_TYPE", "TABLE");
		} else if (tableType == ObjectType.ST_VIEW) {
			result.setAttr("TABLE_TYPE", "VIEW");
		} else {
			result.setAttr("TABLE_TYPE", "STORED_PROCEDURE");
		}
		// The table name doubles as its remark, since no separate description is passed in.
		result.setAttr("REMARKS", tableName);
		result.setAttr("TYPE_CAT", null);
		result.setAttr("TYPE_SCHEM", null);
		result.setAttr("TYPE_NAME", null);
		result.setAttr("SELF_REFERENCING_COL_NAME", null);
		result.setAttr("REF_GENERATION", null);
		result.setAttr("Properties", properties);
		return result;
	}

	/**
	 * Id and ProcedureName hold the same name, so getId on this row returns the procedure name.
	 */
	public static RSBItem createProcedureItem(String name) throws RSBException {
		RSBItem result = ItemFactory.createItem();
		result.setAttr("Id", name);
		result.setAttr("ProcedureName", name);
		result.setAttr("CatalogName", "");
		result.setAttr("SchemaName", "");
		return result;
	}

	/**
	 * Uses the default length "2000", no explicit nullability and an empty precision, so
	 * buildColumnItem applies its key-based nullability rule and precision 18.
	 */
	public static RSBItem createColumnItem(String tableName, String columnName, int ordinalPosition,

			String typeName, boolean isKey, boolean readOnly) throws RSBException {
		return buildColumnItem(tableName, columnName, "2000", ordinalPosition, typeName, isKey, readOnly, null, "", "", "");
	}

	/**
	 * Same defaults as createColumnItem, but the description becomes the column's REMARKS value.
	 */
	public static RSBItem createColumnItemWithDescription(String tableName, String columnName, int ordinalPosition,

			String typeName, boolean isKey, boolean readOnly, String description) throws RSBException {
		return buildColumnItem(tableName, columnName, "2000", ordinalPosition, typeName, isKey, readOnly, null, description, "", "");
	}

	/**
	 * Builds one column row that carries both the JDBC getColumns names and the attribute names
	 * (ColumnName, DataType, SystemDataType, IsKey, IsReadOnly) that the getters further down read back.
	 */
	public static RSBItem buildColumnItem(String tableName, String columnName, String length, int ordinalPosition,

			String typeName, boolean isKey, boolean readOnly, String isNullable, String description, String properties,
			String precision) throws RSBException {
		// The row is a ParamView over a new NamespaceAttributes; it is made writable first so the
		// setAttr calls below can fill it.
		NamespaceAttributes nsa = new NamespaceAttributes();
		ParamView result = new ParamView(nsa);
		result.setReadOnly(false);

		// Null or empty length falls back to "2000"; any other non-numeric text makes parseInt
		// throw NumberFormatException.
		if ((length == null) || (length.length() <= 0))
			length = "2000";
		int size = Integer.parseInt(length);
		int prec = 18;
		// An empty precision keeps 18; otherwise the string is parsed, and non-numeric text
		// throws.
		if (Formatter.isNullOrEmpty(precision)) {
			prec = 18;
		} else {
			prec = Integer.parseInt(precision);
		}
		// Without an explicit setting, only writable key columns are non-nullable
		int nullable = 1;
		if (isNullable != null) {
			// An explicit setting wins over the key rule, e.g. isNullable "false" gives 0 even for
			// a read-only non-key column; with null, isKey true and readOnly false gives 0 and
			// IS_NULLABLE "NO".
			nullable = RSBUtils.getAsBool(isNullable) ? 1 : 0;
		} else if (isKey && !readOnly) {
			nullable = 0;
		}
		// The type name decides both DATA_TYPE and which branch of the size switch below applies.
		int jdbc_type = getJdbcType(typeName);

		result.setAttr("TABLE_CAT", "BelvoMex");
		result.setAttr("TABLE_SCHEM", "Excel");
		result.setAttr("TABLE_NAME", tableName);
		result.setAttr("TableName", tableName);
		result.setAttr("COLUMN_NAME", columnName);
		result.setAttr("ColumnName", columnName);
		// DATA_TYPE holds the numeric code as text, while TYPE_NAME, DataType and SystemDataType
		// all keep the caller's type name.
		result.setAttr("DATA_TYPE", String.valueOf(jdbc_type));
		result.setAttr("TYPE_NAME", typeName);
		result.setAttr("DataType", typeName);
		result.setAttr("SystemDataType", typeName);
		result.setAttr("BUFFER_LENGTH", "2000");
		result.setAttr("NUM_PREC_RADIX", "10");
		result.setAttr("NULLABLE", String.valueOf(nullable));
		result.setAttr("REMARKS", description);
		result.setAttr("COLUMN_DEF", null);
		result.setAttr("SQL_DATA_TYPE", "0");
		result.setAttr("SQL_DATETIME_SUB", "0");
		result.setAttr("CHAR_OCTET_LENGTH", "2000");
		// Callers pass a zero-based position; JDBC ordinal positions start at 1, so 0 becomes "1".
		result.setAttr("ORDINAL_POSITION", String.valueOf(ordinalPosition + 1));
		result.setAttr("IS_NULLABLE", nullable == 1 ? "YES" : "NO");
		result.setAttr("SCOPE_CATLOG", null);
		result.setAttr("SCOPE_SCHEMA", null);
		result.setAttr("SCOPE_TABLE", null);
		result.setAttr("SOURCE_DATA_TYPE", null);
		result.setAttr("IS_AUTOINCREMENT", "NO");
		result.setAttr("Properties", properties);

		// Integer and double columns report COLUMN_SIZE "0" and DECIMAL_DIGITS min(prec, size):
		// with defaults, min(18, 2000) gives "18"; with length "10" and no precision, "10". Every
		// other type, decimal included, reports the given length and DECIMAL_DIGITS "255".
		switch (jdbc_type) {
			case Types.INTEGER :
				result.setAttr("COLUMN_SIZE", "0");
				result.setAttr("DECIMAL_DIGITS", String.valueOf(Math.min(prec, size)));
				break;
			case Types.DOUBLE :
				result.setAttr("COLUMN_SIZE", "0");
				result.setAttr("DECIMAL_DIGITS", String.valueOf(Math.min(prec, size)));
				break;
			default :
				result.setAttr("COLUMN_SIZE", length);
				result.setAttr("DECIMAL_DIGITS", "255");
		}

		// These two attributes are what isKey, isReadOnly and isReadOnlyKey parse back from the
		// row.
		result.setAttr("IsKey", Formatter.boolToString(isKey));
		result.setAttr("IsReadOnly", Formatter.boolToString(readOnly));
		return result;
	}

	/**
	 * A data call is made for a table: a statement that names none, such as SELECT 1, cannot be
	 * prepared for one and is refused before any script runs.
	 */
	public static boolean needsPreparation(String tableName) {
		// True for a null or empty name, which is the case the caller must refuse.
		return Formatter.isNullOrEmpty(tableName);
	}

	/**
	 * Always throws a 400 error whatever the argument, so reaching this call is how a table-less
	 * statement is rejected.
	 */
	public static void prepareTable(String tableName) throws RSBException {
		throw ErrorFactory.create(400, "The statement names no table.");
	}

	public static boolean isCacheTable(String tableName) {
		// Comparison is case-insensitive, so "Orders#CACHE" counts; a null name throws
		// NullPointerException.
		return tableName.toLowerCase().endsWith("#Cache".toLowerCase());
	}

	public static boolean isDeletedTable(String tableName) {
		return tableName.toLowerCase().endsWith("#Deleted".toLowerCase());
	}

	/**
	 * Idempotent: a name already ending in the suffix in any case is returned unchanged, so the
	 * suffix is never doubled.
	 */
	public static String toCacheTable(String tableName) {
		if (isCacheTable(tableName)) {
			return tableName;
		}
		return tableName + "#Cache";
	}

	public static String toDeletedTable(String tableName) {
		if (isDeletedTable(tableName)) {
			return tableName;
		}
		return tableName + "#Deleted";
	}

	/**
	 * Strips by suffix length, so "Orders#cache" gives "Orders" despite the case difference; the
	 * cache suffix is tested first, so "A#Deleted#Cache" gives "A#Deleted".
	 */
	public static String getBaseName(String tableName) {
		if (isCacheTable(tableName))
			return tableName.substring(0, tableName.length() - "#Cache".length());
		if (isDeletedTable(tableName)) {
			return tableName.substring(0, tableName.length() - "#Deleted".length());
		}
		return tableName;
	}

	/**
	 * Keeps only the rules written for this file name, compared ignoring case, plus any rule whose
	 * key is "*"; an empty or null location yields an empty list.
	 */
	public static List<NamedValue> getTableFilters(String dataLocation, String fileName) {
		List<NamedValue> result = new ArrayList();

		List<NamedValue> parsed = parseTableFilters(dataLocation);
		for (NamedValue s : parsed) {
			if ((ByteUtils.equalsIgnoreCase(fileName, s.key)) || (s.key.equals("*"))) {
				result.add(s);
			}
		}
		return result;
	}

	public static List<NamedValue> parseTableFilters(String location) {
		List<NamedValue> result = new ArrayList();

		if (Formatter.isNullOrEmpty(location)) {
			return result;
		}

		// Entries are split on ';'; each should look like "key=name1,name2".
		String[] tables = Formatter.tokenize(location, true, new String(SEPARATOR_CHARS));

		for (String table : tables) {
			String[] tableDetails = table.split("=");
			// A "*" key ends parsing at once and returns a single STAR rule, discarding rules
			// already collected and any entries after it.
			if (tableDetails[0].equals("*")) {
				NamedValue val = new NamedValue();
				val.value = "*";
				val.type = ListAction.STAR;
				val.key = "*";
				result.add(val);
				return result;
			}
			// An entry with no "=" has no second part, and this index throws
			// ArrayIndexOutOfBoundsException.
			String[] names = Formatter.split(tableDetails[1], ",");
			for (String name : names) {
				ListAction action;
				// "Book1=Sheet1,-Sheet2,*" yields ADD Sheet1, REMOVE Sheet2 and STAR, each keyed
				// by "Book1"; any hyphen marks removal, so "My-Sheet" becomes REMOVE "MySheet".
				if (name.equals("*")) {
					action = ListAction.STAR;
				} else if (name.contains("-")) {
					action = ListAction.REMOVE;
				} else {
					action = ListAction.ADD;
				}
				NamedValue val = new NamedValue();
				val.value = (name.indexOf('-') > -1 ? name.replace("-", "") : name);
				val.type = action;
				val.key = tableDetails[0];
				result.add(val);
			}
		}
		return result;
	}

	/**
	 * Linear scan in list order with a case-insensitive match on COLUMN_NAME; the first match wins
	 * and null means no column of that name.
	 */
	public static RSBItem findColumn(List<RSBItem> colCursor, String colName) throws RSBException {
		for (int i = 0; i < colCursor.size(); i++) {
			RSBItem col = colCursor.get(i);
			if (ByteUtils.equalsIgnoreCase(colName, col.getAttr("COLUMN_NAME")))
				return col;
		}
		return null;
	}

	/**
	 * Answers whether the select list covers every column of the cursor: "*" anywhere returns
	 * true, a formula returns false, and an unknown name raises a 400 error.
	 */
	public static boolean selectsAllColumns(SelectClause selectClause, List<RSBItem> colCursor) throws Exception {
		Hashtable ht = new Hashtable();
		for (AttributeRef attr : selectClause.columns) {
			if (attr.name.equals("*"))
				return true;
			if (attr.kind == ColumnKind.Formula) {
				return false;
			}
			RSBItem col = findColumn(colCursor, attr.name);
			if (col == null)
				throw ErrorFactory.create(400, "Column '" + attr.name + "' is invalid.");
			// Keyed by the cursor's own spelling, so repeated or differently cased names count
			// once: SELECT a, A, b over columns a and b gives 2 distinct entries, equal to the
			// cursor size, so true.
			ht.put(col.getAttr("COLUMN_NAME"), col.getAttr("COLUMN_NAME"));
		}

		return ht.size() == colCursor.size();
	}

	/**
	 * Only the name decides: true for "Id" in any case, whatever the vector holds.
	 */
	public static boolean isIdColumn(Vector idColumns, String columnName) {
		return columnName.equalsIgnoreCase("Id");
	}

	public static boolean isSelectStar(SelectClause selectClause) throws Exception {
		for (AttributeRef attr : selectClause.columns) {
			if (attr.name.equals("*")) {
				// "*" is accepted only alone; "SELECT *, a" raises a 400 error rather than
				// returning true.
				if (selectClause.columns.size() > 1) {
					throw ErrorFactory.create(400, "'*' must be the only column in the query when used.");
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive membership test of a column name against a list of attribute references.
	 */
	private static boolean containsColumn(String colName, List<AttributeRef> attributeRefs) {
		for (AttributeRef attr : attributeRefs) {
			if (ByteUtils.equalsIgnoreCase(attr.name, colName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Derives column rows from the attribute names of the cursor's first item, typing every column
	 * as "string", non-key and read-only.
	 */
	public static List<RSBItem> buildColumnsFromRow(List<RSBItem> sourceCursor, RSBItem firstRow, SelectClause selectClause)
			throws RSBException {
		List result = new ArrayList();

		// An empty cursor gives no columns rather than failing on get(0).
		if (sourceCursor.size() < 1) {
			return result;
		}

		String[] attrs = sourceCursor.get(0).listAttrs();
		int i = 0;
		for (String col : attrs) {
			// Counter starts at 0, so the first attribute gets ORDINAL_POSITION "1"; "string" maps
			// to VARCHAR with COLUMN_SIZE "2000".
			result.add(createColumnItem(selectClause.tableName, col, i++, "string",
					false, true));
		}

		return result;
	}

	/**
	 * Checks sources in a fixed order: deleted tables read columns from data; then a table's own
	 * script wins; then sys_tablecolumns, then sys_data, each as a file under a non-empty location
	 * or as a script resource when the location is empty; otherwise the script info is used.
	 */
	public static ColumnSource getColumnSource(String location, String tableName) {
		if ((tableName != null) && (tableName.length() > 0) && (isDeletedTable(tableName))) {
			return ColumnSource.FROM_DATA;
		}
		String filePath = "sys_tablecolumns.rsd";
		String tableColumnsPath = Formatter.combinePath(location, filePath);

		if ((tableName != null) && (tableName.length() > 0)) {
			String fileName = tableName + "." + "rsd";

			String path = "";
			// A failure while joining the path leaves it empty, so only the script-resource check
			// below can still select FROM_SCRIPTINFO.
			try {
				path = Formatter.combinePath(location, fileName);
			} catch (Exception e) {
			}
			// A script of the table's own name supplies the column info
			if (((path.length() > 0) && new File(path).exists()) || isScriptResource(fileName))
				return ColumnSource.FROM_SCRIPTINFO;
		}

		// With a location, only files on disk are checked here; script resources for
		// sys_tablecolumns and sys_data are consulted only when the location is empty.
		if (!Formatter.isNullOrEmpty(location)) {
			if (new File(tableColumnsPath).exists())
				return ColumnSource.FROM_COLUMNS;
			if (hasDataScript(location)) {
				return ColumnSource.FROM_DATA;
			}
			return ColumnSource.FROM_SCRIPTINFO;
		}

		// Resource names are looked up in upper case, so this becomes "SYS_TABLECOLUMNS.RSD".
		if (isScriptResource(filePath.toUpperCase()))
			return ColumnSource.FROM_COLUMNS;
		if (hasDataScript(location)) {
			return ColumnSource.FROM_DATA;
		}
		return ColumnSource.FROM_SCRIPTINFO;
	}

	/**
	 * An empty or null location checks for a sys_data script resource; otherwise only a
	 * sys_data.rsd file under the location counts.
	 */
	public static boolean hasDataScript(String location) {
		String filePath = "sys_data.rsd";
		String dataPath = Formatter.combinePath(location, filePath);
		if ((location == null) || (location.equals(""))) {
			return isScriptResource(filePath.toUpperCase());
		}
		if (new File(dataPath).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Upper-cases the name before lookup, so "orders.rsd" and "ORDERS.rsd" find the same resource;
	 * null or empty is false without a lookup.
	 */
	public static boolean isScriptResource(String filePath) {
		if ((filePath == null) || (filePath.length() == 0)) {
			return false;
		}
		return ScriptResources.getScript(filePath.toUpperCase()) != null;
	}

	/**
	 * Reads TableName, which createTableItem and buildColumnItem both set.
	 */
	static String getTableName(RSBItem row) throws RSBException {
		return row.getAttr("TableName");
	}

	static String getId(RSBItem row) throws RSBException {
		return row.getAttr("Id");
	}

	static String getColumnName(RSBItem row) throws RSBException {
		return row.getAttr("COLUMN_NAME");
	}

	/**
	 * Reads Ordinal, which none of this class's builders set; the column rows carry
	 * ORDINAL_POSITION instead.
	 */
	static int getOrdinal(RSBItem row) throws RSBException {
		return Formatter.toInt(row.getAttr("Ordinal"));
	}

	/**
	 * Each boolean getter runs its attribute through BoolUtils.convert to boolean, then asString,
	 * then parseBool with false as the second argument.
	 */
	static boolean isNullable(RSBItem row) throws RSBException {
		return Formatter.parseBool(Formatter.asString(BoolUtils.convert(row.getAttr("IsNullable"), boolean.class, "")), false);
	}

	static int getColumnSize(RSBItem row)

			throws RSBException {
		return Formatter.toInt(row.getAttr("ColumnSize"));
	}

	static String getSystemDataType(RSBItem row)

			throws RSBException {
		return row.getAttr("SystemDataType");
	}

	/**
	 * Converts the SystemDataType text with BoolUtils.convert to a Class, returned as a reflection
	 * Type.
	 */
	static Type getSystemType(RSBItem row)

			throws RSBException {
		return (Type) BoolUtils.convert(row.getAttr("SystemDataType"), Class.class, "");
	}

	static boolean isDbGenerated(RSBItem row) throws RSBException {
		return Formatter.parseBool(
				Formatter.asString(BoolUtils.convert(row.getAttr("IsDBGenerated"), boolean.class, "")), false);
	}

	static boolean isKey(RSBItem row) throws RSBException {
		return Formatter.parseBool(Formatter.asString(BoolUtils.convert(row.getAttr("IsKey"), boolean.class, "")),
				false);
	}

	/**
	 * True only when both flags parse as true, e.g. a row from createColumnItem with isKey and
	 * readOnly both true; such a key column also stays nullable 1.
	 */
	static boolean isReadOnlyKey(RSBItem row) throws RSBException {
		return (isKey(row)) && (isReadOnly(row));
	}

	static String getBaseServerName(RSBItem row)

			throws RSBException {
		return row.getAttr("BaseServerName");
	}

	static String getBaseSchemaName(RSBItem row)

			throws RSBException {
		return row.getAttr("BaseSchemaName");
	}

	static String getBaseCatalogName(RSBItem row)

			throws RSBException {
		return row.getAttr("BaseCatalogName");
	}

	static String getBaseTableName(RSBItem row)

			throws RSBException {
		return row.getAttr("BaseTableName");
	}

	static String getBaseColumnName(RSBItem row)

			throws RSBException {
		return row.getAttr("BaseColumnName");
	}

	static String getDescription(RSBItem row) throws RSBException {
		return row.getAttr("Description");
	}

	static boolean isExpression(RSBItem row) throws RSBException {
		return Formatter.parseBool(Formatter.asString(BoolUtils.convert(row.getAttr("IsExpression"), boolean.class, "")),
				false);
	}

	static boolean isReadOnly(RSBItem row) throws RSBException {
		return Formatter.parseBool(Formatter.asString(BoolUtils.convert(row.getAttr("IsReadOnly"), boolean.class, "")),
				false);
	}

	static boolean isUnique(RSBItem row) throws RSBException {
		return Formatter.parseBool(Formatter.asString(BoolUtils.convert(row.getAttr("IsUnique"), boolean.class, "")),
				false);
	}

	/**
	 * Matches the row's info:name against the rules ignoring case; a matching REMOVE returns false
	 * at once even after an earlier ADD, while a matching name or any STAR rule sets included; an
	 * empty rule list gives false.
	 */
	public static boolean isIncluded(List<NamedValue> tables, RSBItem row) throws RSBException {
		String name = row.getAttr("info:name");
		boolean included = false;
		for (NamedValue t : tables) {
			if ((ByteUtils.equalsIgnoreCase(t.value, name)) && (t.type == ListAction.REMOVE))
				return false;
			if ((ByteUtils.equalsIgnoreCase(t.value, name)) || (t.type == ListAction.STAR))
				included = true;
		}
		return included;
	}

	/**
	 * Case-insensitive; "int" and "integer" both give INTEGER, and any other name, such as
	 * "string", falls through to VARCHAR; a null type throws NullPointerException.
	 */
	public static int getJdbcType(String type) {
		if ((type.equalsIgnoreCase("int")) || (type.equalsIgnoreCase("integer")))
			return Types.INTEGER;
		if (type.equalsIgnoreCase("double"))
			return Types.DOUBLE;
		if (type.equalsIgnoreCase("decimal"))
			return Types.DECIMAL;
		if (type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("bool"))
			return Types.BOOLEAN;
		if (type.equalsIgnoreCase("date"))
			return Types.DATE;
		if (type.equalsIgnoreCase("datetime"))
			return Types.TIMESTAMP;
		if (type.equalsIgnoreCase("time"))
			return Types.TIME;
		return Types.VARCHAR;
	}

	/**
	 * Exact, case-sensitive match on SystemDataType: "decimal" or "double" give 6, while "Decimal"
	 * gives 0, unlike getJdbcType's case-insensitive matching.
	 */
	static int getNumericScale(RSBItem row) throws RSBException {
		if ((getSystemDataType(row).equals("decimal")) || (getSystemDataType(row).equals("double"))) {
			return 6;
		}
		return 0;
	}
}
