package BriroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBItem;

/**
 * What the "_query" attributes are worked out from: the statement, its parameter values, and the
 * columns of its table as the script schema (or, failing that, the column schema) gives them.
 */
public class QueryContext {
	public Statement2 statement;
	public List<ParamSpec> params;
	public List<RSBItem> columns = new ArrayList<RSBItem>();
	public List<RSBItem> customColumns = null;
	public DataConnection connection;

	public QueryContext(Statement2 statement, Hashtable<String, List<RSBItem>> pendingItems,
			Hashtable<String, List<RSBItem>> items, List<ParamSpec> params, DataConnection connection) {
		this.statement = statement;
		this.params = params;
		this.connection = connection;
		// Tables are looked up by lower-case name; with no statement or table name the key is an
		// empty name.
		String table = statement == null || statement.tableName == null ? "" : statement.tableName.toLowerCase();
		// items wins over pendingItems; with neither, columns stays an empty list.
		if (items != null && items.get(table) != null)
			columns = items.get(table);
		else if (pendingItems != null && pendingItems.get(table) != null)
			columns = pendingItems.get(table);
	}
}
