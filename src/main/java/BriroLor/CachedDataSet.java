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
	// Only these attributes are copied from a schema column into the column's metadata.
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
		// A copy, since further pages are added to items.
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
			// The label is the alias when one is given and not empty, otherwise the name.
			String label = ref.alias == null || ref.alias.length() == 0 ? ref.name : ref.alias;
			if (ref.kind == ColumnKind.Constant) {
				addColumn(null, label, label);
				// constants and formulas run parallel to metaTable.columns. addColumn appends
				// null, so the last index belongs to this column.
				constants.set(constants.size() - 1, ref.value == null ? null : ref.value.text);
			} else if (ref.kind == ColumnKind.Formula) {
				checkArguments(columnsByTable, (ItemTemplate) ref);
				addColumn(null, label, label);
				// The formula is looked up by the column's alias.
				formulas.set(formulas.size() - 1, connection.getTemplate(ref.alias));
			} else if (ref.name.equals("*")) {
				if (tableColumns != null && tableColumns.size() > 0) {
					for (RSBItem column : tableColumns)
						addColumn(column, columnName(column), Formatter.toAttrName(columnName(column)));
				} else {
					for (String name : attributeNames(records))
						addColumn(null, name, Formatter.toAttrName(name));
				}
			} else {
				addColumn(findColumn(columnsByTable, ref.name), label, Formatter.toAttrName(ref.name));
			}
		}
		// paging is set before selectRows, which reads every remaining page.
		paging = connection.pagingState;
		if (!isSelectedByScript(select))
			selectRows(columnsByTable, select.tableName);
	}

	// The column arguments of a call, in nested calls too, must be columns as a plain column must.
	private static void checkArguments(Hashtable columnsByTable, ItemTemplate call) throws Exception {
		for (AttributeRef argument : call.getArguments()) {
			if (argument instanceof ItemTemplate)
				checkArguments(columnsByTable, (ItemTemplate) argument);
			else if (argument.kind == ColumnKind.Column && !argument.name.equals("*"))
				findColumn(columnsByTable, argument.name);
		}
	}

	// The sheet's data script (sys_data.rsd) has run the conditions in excelQuery already,
	// RsbSchemaKind filters the system tables itself, and a statement without a table has none.
	private boolean isSelectedByScript(SelectClause select) {
		if (select.tableName == null || select.tableName.length() == 0 || CachedQueryExecutor.isSystemTable(select))
			return true;
		// An array, so resolveRsdFile can set the flag as an out value.
		Boolean[] sheet = { false };
		connection.resolveRsdFile(select.tableName, true, sheet);
		return sheet[0];
	}

	// Runs the WHERE, ORDER BY, LIMIT and OFFSET texts that the script was given (_query) over the
	// rows in an in-memory SQLite table, as excelQuery does over a sheet's rows, and keeps the rows
	// it returns in its order.
	private void selectRows(Hashtable columnsByTable, String table) throws Exception {
		QueryItem query = connection.queryItems;
		String where = query.getAttr("Criteriaq");
		String orderBy = query.getAttr("OrderByq");
		String limit = query.getAttr("Limit");
		String offset = query.getAttr("Offset");
		// With no rows, or no clause to apply, the rows stay as read.
		if (items.isEmpty() || where.length() == 0 && orderBy.length() == 0 && limit.length() == 0 && offset.length() == 0)
			return;
		// Every page is needed before the rows can be ordered or counted off.
		while (paging != null)
			items.addAll(connection.fetchNextPage(this));
		List<String> names = new ArrayList<String>();
		StringBuilder definitions = new StringBuilder();
		for (Object list : columnsByTable.values()) {
			if (list == null)
				continue;
			for (RSBItem column : (List<RSBItem>) list) {
				String name = columnName(column);
				// The first table with a given column name defines it; later columns of the same
				// name are skipped.
				if (BoolUtils.contains(name, names))
					continue;
				names.add(name);
				// Numbers compare as numbers, as a sheet's number columns do.
				String type = column.getAttr("DATA_TYPE");
				// Each definition starts with a comma; substring(1) drops the first one. A column
				// without a type, or of type VARCHAR, becomes TEXT.
				definitions.append(",[" + name + "] ").append(type == null || type.equals(String.valueOf(Types.VARCHAR)) ? "TEXT" : "NUMERIC");
			}
		}
		// When no table's columns are known, every attribute of the rows becomes a TEXT column.
		if (names.isEmpty()) {
			for (String name : attributeNames(items)) {
				names.add(name);
				definitions.append(",[" + name + "] TEXT");
			}
		}
		// A new in-memory database for each call, closed in the finally block.
		SqliteDb sqlite = new SqliteDb(":memory:");
		sqlite.open();
		try {
			SqliteUtils.initialize(sqlite);
			SqliteUtils.execute(sqlite, "CREATE TABLE [" + table + "] (" + definitions.substring(1) + ")");
			sqlite.prepare(SqliteUtils.buildInsertSql(table, names));
			for (RSBItem row : items) {
				// Values are bound in the order of names, which is the insert statement's column
				// order.
				for (String name : names)
					sqlite.bind(ItemValueResolver.attribute(row, Formatter.toAttrName(name)));
				sqlite.executeUpdate();
			}
			// In a new table, rowids count from 1 in insert order, so rowid - 1 is the row's index
			// in items.
			String sql = "SELECT _rowid_ FROM [" + table + "]";
			if (where.length() > 0)
				sql += " WHERE " + where;
			if (orderBy.length() > 0)
				sql += " ORDER BY " + orderBy;
			// SQLite needs a LIMIT before OFFSET, and LIMIT -1 means no limit.
			sql += " LIMIT " + (limit.length() > 0 ? limit : "-1");
			if (offset.length() > 0)
				sql += " OFFSET " + offset;
			sqlite.prepare(sql);
			sqlite.executeQuery();
			List<RSBItem> selected = new ArrayList<RSBItem>();
			while (sqlite.next())
				selected.add(items.get(((Number) sqlite.getValue(0)).intValue() - 1));
			items = selected;
		} finally {
			sqlite.close();
		}
	}

	private static String columnName(RSBItem column) throws RSBException {
		String name = column.getAttr("COLUMN_NAME");
		// COLUMN_NAME is used first, then ColumnName.
		return name != null ? name : column.getAttr("ColumnName");
	}

	// A column of the table or of a joined table; when any of their columns are known, a name
	// none of them has is an error.
	private static RSBItem findColumn(Hashtable columnsByTable, String name) throws Exception {
		boolean known = false;
		for (Object list : columnsByTable.values()) {
			if (list == null)
				continue;
			// known is set only when some table lists at least one column. With none known, null
			// is returned and the column's values come from the rows.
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
				// For example, rows with a and a#1 give only a.
				if (name.indexOf('#') < 0 && !names.contains(name))
					names.add(name);
			}
		}
		return names;
	}

	// The source is the row attribute holding the column's values: a sheet's rows hold a header as
	// Formatter.toAttrName gives it, a script's rows the name a script gives, such as t#1 or x:m#1.
	private void addColumn(RSBItem info, String label, String source) throws RSBException {
		Hashtable column = new Hashtable();
		if (info != null) {
			for (String key : COLUMN_KEYS) {
				String value = info.getAttr(key);
				if (value != null)
					column.put(key, value);
			}
		}
		// A column with no type is VARCHAR.
		if (!column.containsKey("DATA_TYPE"))
			column.put("DATA_TYPE", String.valueOf(Types.VARCHAR));
		column.put("COLUMN_NAME", label);
		column.put("AttributeName", source);
		metaTable.columns.add(column);
		constants.add(null);
		formulas.add(null);
	}

	@Override
	protected String readValue(int column) throws SQLException {
		// Columns are numbered from 1.
		if (column >= 1 && column <= constants.size() && constants.get(column - 1) != null) {
			// A constant still needs the cursor on a row.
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
		// A rowThreshold of -1 means no limit. Once the limit is reached, the cursor is put after
		// the last row.
		if (connection != null && connection.rowThreshold != -1 && returned >= connection.rowThreshold) {
			rowIndex = rowCount();
			return false;
		}
		// The next page is read before the cursor moves past the last row loaded. A non-null
		// paging state means more pages follow.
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
