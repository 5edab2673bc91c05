/*
 * Serves JDBC ResultSetMetaData from a list of Hashtables, one per column. The constructor fills
 * only COLUMN_NAME, COLUMN_SIZE and DATA_TYPE from the layout. Every getter reads one key through
 * column, text, number or flag, and these supply defaults for missing or unparsable entries. Other
 * keys, such as TYPE_NAME, NULLABLE or AttributeName, are present only if they are put into the
 * public columns list after construction.
 */
package BriroLor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Column descriptions of a result set, one map per column keyed by the JDBC metadata names
 * (COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, ...). "AttributeName" names the row attribute
 * that holds the column's values when it differs from the column name.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class MetaTable implements ResultSetMetaData {
	// Holds the columns in order; JDBC column index i is element i-1.
	public List columns = new ArrayList();
	public Statement context;

	public MetaTable(Column[] layout, Statement context) {
		this.context = context;
		for (int i = 0; i < layout.length; i++) {
			Hashtable column = new Hashtable();
			// Hashtable refuses null values, so a layout column without a name throws
			// NullPointerException here.
			column.put("COLUMN_NAME", layout[i].name);
			column.put("COLUMN_SIZE", Integer.valueOf(layout[i].size));
			column.put("DATA_TYPE", Integer.valueOf(layout[i].type));
			columns.add(column);
		}
	}

	private Map column(int index) throws SQLException {
		// Index 0 or an index past the end throws SQLException rather than the list's own index
		// exception.
		if (index < 1 || index > columns.size())
			throw new SQLException("Invalid column index: " + index);
		return (Map) columns.get(index - 1);
	}

	private String text(int index, String key) throws SQLException {
		Object value = column(index).get(key);
		// Values are stored as objects, such as Integer for the size and type, so toString lets
		// every getter read them as text.
		return value == null ? null : value.toString();
	}

	private int number(int index, String key, int defaultValue) throws SQLException {
		String value = text(index, key);
		try {
			// A value that is not an integer, such as "12a", falls back to the default just as a
			// missing one does.
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private boolean flag(int index, String key) throws SQLException {
		String value = text(index, key);
		// Only "true" in any case, or "1", counts as set; "yes" or "0" read as false.
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
	}

	public String getAttributeName(int index) throws SQLException {
		String name = text(index, "AttributeName");
		// Without an AttributeName entry, the name is derived from the column name by
		// Formatter.toAttrName.
		return name != null ? name : Formatter.toAttrName(getColumnName(index));
	}

	public int getColumnCount() throws SQLException {
		return columns.size();
	}

	public String getColumnName(int index) throws SQLException {
		return text(index, "COLUMN_NAME");
	}

	public String getColumnLabel(int index) throws SQLException {
		return getColumnName(index);
	}

	public int getColumnType(int index) throws SQLException {
		// A DATA_TYPE that is missing or not numeric reads as VARCHAR.
		return number(index, "DATA_TYPE", Types.VARCHAR);
	}

	public String getColumnTypeName(int index) throws SQLException {
		String name = text(index, "TYPE_NAME");
		// Without a TYPE_NAME, VARCHAR columns report "varchar" and every other type an empty
		// name.
		return name != null ? name : getColumnType(index) == Types.VARCHAR ? "varchar" : "";
	}

	public String getColumnClassName(int index) throws SQLException {
		// Any type not listed here, VARCHAR included, maps to String.
		switch (getColumnType(index)) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return Double.class.getName();
		case Types.DECIMAL: case Types.NUMERIC:
			return java.math.BigDecimal.class.getName();
		case Types.BIT: case Types.BOOLEAN:
			return Boolean.class.getName();
		case Types.DATE:
			return java.sql.Date.class.getName();
		case Types.TIME:
			return java.sql.Time.class.getName();
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		default:
			return String.class.getName();
		}
	}

	public int getColumnDisplaySize(int index) throws SQLException {
		// Display size and precision both come from COLUMN_SIZE, or 2000 when it is absent.
		return number(index, "COLUMN_SIZE", 2000);
	}

	public int getPrecision(int index) throws SQLException {
		return number(index, "COLUMN_SIZE", 2000);
	}

	public int getScale(int index) throws SQLException {
		return number(index, "DECIMAL_DIGITS", 0);
	}

	public String getTableName(int index) throws SQLException {
		String name = text(index, "TABLE_NAME");
		return name == null ? "" : name;
	}

	public String getSchemaName(int index) throws SQLException {
		String name = text(index, "TABLE_SCHEM");
		return name == null ? "" : name;
	}

	public String getCatalogName(int index) throws SQLException {
		String name = text(index, "TABLE_CAT");
		return name == null ? "" : name;
	}

	public int isNullable(int index) throws SQLException {
		// Without a NULLABLE entry the answer is columnNullableUnknown.
		return number(index, "NULLABLE", columnNullableUnknown);
	}

	public boolean isAutoIncrement(int index) throws SQLException {
		return flag(index, "IsAutoIncrement");
	}

	public boolean isReadOnly(int index) throws SQLException {
		return flag(index, "IsReadOnly");
	}

	public boolean isWritable(int index) throws SQLException {
		return !isReadOnly(index);
	}

	public boolean isDefinitelyWritable(int index) throws SQLException {
		return false;
	}

	public boolean isCaseSensitive(int index) throws SQLException {
		return false;
	}

	public boolean isSearchable(int index) throws SQLException {
		return true;
	}

	public boolean isCurrency(int index) throws SQLException {
		return false;
	}

	public boolean isSigned(int index) throws SQLException {
		// Any type that maps to a class other than String reports signed.
		return !getColumnClassName(index).equals(String.class.getName());
	}

	public <T> T unwrap(Class<T> type) throws SQLException {
		// Only this object itself can be returned, since it wraps nothing else.
		if (type.isInstance(this))
			return type.cast(this);
		throw new SQLException("Not a wrapper for " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) throws SQLException {
		return type.isInstance(this);
	}
}
