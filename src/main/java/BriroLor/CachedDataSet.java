package BriroLor;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Rows read from a script, held in memory and shown through the columns of a statement or a
 * column list. Further pages are read when the rows run out; on a trial licence no more rows than
 * the connection's threshold are given.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class CachedDataSet extends ResultSetBase {
	private static final String[] COLUMN_KEYS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "DATA_TYPE", "TYPE_NAME",
			"COLUMN_SIZE", "DECIMAL_DIGITS", "NULLABLE", "IsKey", "IsReadOnly" };
	private DataConnection connection;
	// The literal of each constant column, null for columns read from the rows.
	private List<String> constants = new ArrayList<String>();
	// The function of each function column, such as ABS(Price), computed for each row.
	private List<ItemValueResolver> formulas = new ArrayList<ItemValueResolver>();
	private int returned = 0;

	// Every column in the list, in its order.
	public CachedDataSet(List<RSBItem> rows, List<RSBItem> columns, DataConnection connection) throws RSBException {
		this.connection = connection;
		this.items = new ArrayList<RSBItem>(rows);
		this.metaTable = new MetaTable(new Column[0], null);
		for (RSBItem column : columns) {
			String name = columnName(column);
			addColumn(column, name, name);
		}
		paging = connection.pagingState;
	}

	// The columns of a SELECT: "*" gives every column of the table, or of the rows when the
	// table's columns are not known.
	public CachedDataSet(List<RSBItem> records, Hashtable columnsByTable, Statement2 statement, DataConnection connection) throws Exception {
		this.connection = connection;
		this.items = new ArrayList<RSBItem>(records);
		this.metaTable = new MetaTable(new Column[0], null);
		SelectClause select = statement.asSelect();
		String table = select.tableName == null ? "" : select.tableName.toLowerCase();
		List<RSBItem> tableColumns = (List<RSBItem>) columnsByTable.get(table);
		SchemaMetadata.isSelectStar(select);
		for (AttributeRef ref : select.columns) {
			String label = ref.alias == null || ref.alias.length() == 0 ? ref.name : ref.alias;
			if (ref.kind == ColumnKind.Constant) {
				addColumn(null, label, label);
				constants.set(constants.size() - 1, ref.value == null ? null : ref.value.text);
			} else if (ref.kind == ColumnKind.Formula) {
				addColumn(null, label, label);
				formulas.set(formulas.size() - 1, connection.getTemplate(ref.name));
			} else if (ref.name.equals("*")) {
				if (tableColumns != null && tableColumns.size() > 0) {
					for (RSBItem column : tableColumns)
						addColumn(column, columnName(column), columnName(column));
				} else {
					for (String name : attributeNames(records))
						addColumn(null, name, name);
				}
			} else {
				addColumn(findColumn(columnsByTable, ref.name), label, ref.name);
			}
		}
		paging = connection.pagingState;
	}

	private static String columnName(RSBItem column) throws RSBException {
		String name = column.getAttr("COLUMN_NAME");
		return name != null ? name : column.getAttr("ColumnName");
	}

	// A column of the table or of a joined table; when any of their columns are known, a name
	// none of them has is an error.
	private static RSBItem findColumn(Hashtable columnsByTable, String name) throws Exception {
		boolean known = false;
		for (Object list : columnsByTable.values()) {
			if (list == null)
				continue;
			known |= ((List<RSBItem>) list).size() > 0;
			RSBItem column = SchemaMetadata.findColumn((List<RSBItem>) list, name);
			if (column != null)
				return column;
		}
		if (known)
			throw ErrorFactory.create(400, "Column '" + name + "' is invalid.");
		return null;
	}

	// Attribute names in the order they first appear; repeated values ("a#1") are left out.
	private static List<String> attributeNames(List<RSBItem> rows) {
		List<String> names = new ArrayList<String>();
		for (RSBItem row : rows) {
			for (String name : row.listAttrs()) {
				if (name.indexOf('#') < 0 && !names.contains(name))
					names.add(name);
			}
		}
		return names;
	}

	private void addColumn(RSBItem info, String label, String source) throws RSBException {
		Hashtable column = new Hashtable();
		if (info != null) {
			for (String key : COLUMN_KEYS) {
				String value = info.getAttr(key);
				if (value != null)
					column.put(key, value);
			}
		}
		if (!column.containsKey("DATA_TYPE"))
			column.put("DATA_TYPE", String.valueOf(Types.VARCHAR));
		column.put("COLUMN_NAME", label);
		column.put("AttributeName", Formatter.toAttrName(source));
		metaTable.columns.add(column);
		constants.add(null);
		formulas.add(null);
	}

	@Override
	protected String readValue(int column) throws SQLException {
		if (column >= 1 && column <= constants.size() && constants.get(column - 1) != null) {
			if (rowIndex < 0 || rowIndex >= rowCount())
				throw new SQLException("The cursor is not on a row.");
			return constants.get(column - 1);
		}
		if (column >= 1 && column <= formulas.size() && formulas.get(column - 1) != null) {
			if (rowIndex < 0 || rowIndex >= rowCount())
				throw new SQLException("The cursor is not on a row.");
			try {
				return formulas.get(column - 1).resolve(items.get(rowIndex));
			} catch (RSBException e) {
				throw new SQLException(e.getMessage());
			}
		}
		return super.readValue(column);
	}

	@Override
	public boolean next() throws SQLException {
		if (connection != null && connection.rowThreshold != -1 && returned >= connection.rowThreshold) {
			rowIndex = rowCount();
			return false;
		}
		if (rowIndex + 1 >= items.size() && paging != null && connection != null) {
			try {
				items.addAll(connection.fetchNextPage(this));
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		}
		boolean found = super.next();
		if (found)
			returned++;
		return found;
	}
}
