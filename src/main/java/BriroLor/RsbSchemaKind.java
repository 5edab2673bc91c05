/*
 * Serves SELECTs on five system tables by asking the DataConnection for tables, views, columns,
 * procedures or procedure parameters. execute first gathers the AND-joined equalities of the WHERE
 * clause into a lower-cased name-to-value filter. It uses the tablename or procedurename entry to
 * narrow the connection calls. It then keeps the rows whose attributes match the filter values
 * case-insensitively, and wraps them in a CachedDataSet bound to the statement and connection.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBItem;

/**
 * Answers SELECTs on the system tables (sys_tables, sys_views, sys_tablecolumns, sys_procedures,
 * sys_procedureparameters) from the connection's metadata. "=" conditions of the WHERE clause
 * filter the rows; other conditions are not applied.
 */
class RsbSchemaKind {
	// The two column schemas a table has: the ADO.NET-style one and the one its script declares.
	enum Kind {
		ADO_NET_SCHEMA,
		SYS_SCRIPT_SCHEMA
	}

	private final DataConnection connection;

	public RsbSchemaKind(DataConnection connection) {
		this.connection = connection;
	}

	public DataSet execute(Statement2 statement, List<ParamSpec> params) throws Exception {
		SelectClause select = statement.asSelect();
		if (select == null)
			throw new Exception("Only SELECT statements may read the system tables.");
		Hashtable<String, String> filter = new Hashtable<String, String>();
		collectEquals(select.where, params, filter);
		// Table names match case-insensitively; an unknown name throws.
		String table = select.tableName.toLowerCase();
		List<RSBItem> rows;
		if (table.equals("sys_tables")) {
			rows = connection.getTables(filter.get("tablename"));
		} else if (table.equals("sys_views")) {
			rows = connection.getViews(filter.get("tablename"));
		} else if (table.equals("sys_tablecolumns")) {
			rows = new ArrayList<RSBItem>();
			// Columns are gathered for views as well as tables, one getSchemaItemsByKind call per
			// item's TableName.
			List<RSBItem> tables = new ArrayList<RSBItem>(connection.getTables(filter.get("tablename")));
			tables.addAll(connection.getViews(filter.get("tablename")));
			for (RSBItem item : tables)
				rows.addAll(connection.getSchemaItemsByKind(item.getAttr("TableName"), 1));
		} else if (table.equals("sys_procedures")) {
			rows = connection.getProcedureItems(filter.get("procedurename"));
		} else if (table.equals("sys_procedureparameters")) {
			rows = new ArrayList<RSBItem>();
			for (RSBItem procedure : connection.getProcedureItems(filter.get("procedurename")))
				rows.addAll(connection.getProcedureParams(procedure.getAttr("ProcedureName")));
		} else {
			throw new Exception("The system table " + select.tableName + " does not exist.");
		}
		List<RSBItem> matching = new ArrayList<RSBItem>();
		for (RSBItem row : rows) {
			boolean matches = true;
			for (String name : filter.keySet()) {
				String value = findAttr(row, name);
				// A row lacking the filtered attribute is kept. WHERE tablename='Sheet1' keeps a
				// row whose TableName is SHEET1.
				if (value != null && !value.equalsIgnoreCase(filter.get(name)))
					matches = false;
			}
			if (matches)
				matching.add(row);
		}
		return new CachedDataSet(matching, new Hashtable(), statement, connection);
	}

	private static String findAttr(RSBItem row, String name) throws Exception {
		for (String attr : row.listAttrs()) {
			if (attr.equalsIgnoreCase(name))
				return row.getAttr(attr);
		}
		return null;
	}

	// Equalities joined by AND, with parameters replaced by their values; names are lower-cased.
	private static void collectEquals(SqlFragment fragment, List<ParamSpec> params, Hashtable<String, String> filter) {
		if (fragment instanceof ComparisonCriterion) {
			ComparisonCriterion comparison = (ComparisonCriterion) fragment;
			// Other operators, and OR branches below, add nothing to the filter, so they never
			// narrow the result.
			if (!comparison.operator.equals("="))
				return;
			String value = comparison.right.text;
			if (comparison.right.isParameter()) {
				ParamSpec param = ParamSpec.find(params, comparison.right.text);
				// An unknown or null-valued parameter adds no filter entry.
				if (param == null || param.value == null)
					return;
				value = param.value.toString();
			}
			// A later equality on the same column overwrites an earlier one.
			filter.put(comparison.left.text.toLowerCase(), value);
		} else if (fragment instanceof LogicalCondition && ((LogicalCondition) fragment).operator == TokenType.And) {
			collectEquals(((LogicalCondition) fragment).left, params, filter);
			collectEquals(((LogicalCondition) fragment).right, params, filter);
		}
	}
}
