package BriroLor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.jdbc.excel.ExcelConnection;

/**
 * Connections and queries for the script operations. Every query runs through a statement of the
 * driver's own connection, so it passes the runtime-key check that each ExcelStatement makes.
 */
public class RsbTableFactory {

	/** Builds an unopened engine from a connection string, as the driver does from its URL. */
	public static DataConnection openConnection(String connectionString, RSBContext context) throws RSBException {
		DataConnection conn = new DataConnection(connectionString);
		try {
			// RTK is set before the parsed pairs, so an RTK pair in the connection string replaces
			// it.
			conn.setOption("RTK", "");
			Hashtable pairs = BoolUtils.parseConnectionString(connectionString);
			for (Enumeration keys = pairs.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				// Spaces are removed from option names and values are trimmed: "A B = x " sets AB
				// to "x".
				conn.setOption(key.replace(" ", ""), ((String) pairs.get(key)).trim());
			}
		} catch (Exception e) {
			// Any failure while parsing or setting options becomes an RSBException coded
			// "connect", carrying only the message.
			throw new RSBException("connect", e.getMessage());
		}
		return conn;
	}

	/** The operation's "param:" inputs, without their prefix. */
	public static List<ParamSpec> getParameters(RSBContext context) throws RSBException {
		List<ParamSpec> parameters = new ArrayList<ParamSpec>();
		RSBItem input = context.getInputItem();
		for (String name : input.listAttrs())
			if (name.startsWith("param:"))
				parameters.add(new ParamSpec(name.substring("param:".length()), input.getAttr(name)));
		return parameters;
	}

	/** Runs SQL text (commandType 1) or a procedure (4); statements that return no rows give an EmptyResultSet. */
	public static DataSet executeQuery(DataConnection conn, String sql, List<ParamSpec> parameters, int commandType) throws Exception {
		ExcelConnection connection = new ExcelConnection(conn);
		// Only commandType 4 prepares a call. Every other value, not just 1, is run as SQL text.
		PreparedStatement statement = commandType == 4 ? connection.prepareCall(sql) : connection.prepareStatement(sql);
		((PreparedStatementWrapper) statement).context.parameters.addAll(parameters);
		// execute gives false when there is no result set, for example after an update.
		if (statement.execute())
			return (DataSet) statement.getResultSet();
		return new EmptyResultSet();
	}

	/** As executeQuery; keyStatus gets one Boolean per result column telling whether it is a key. */
	public static DataSet executeQueryWithKeys(DataConnection conn, String sql, List<ParamSpec> parameters, int commandType, Vector keyStatus) throws Exception {
		DataSet data = executeQuery(conn, sql, parameters, commandType);
		// Only a ResultSetBase adds key flags. Each flag is true only for an IsKey of "true" in
		// any case; a missing IsKey reads "null" and gives false.
		if (data instanceof ResultSetBase)
			for (Object column : ((ResultSetBase) data).metaTable.columns)
				keyStatus.add(Boolean.valueOf("true".equalsIgnoreCase(String.valueOf(((Map) column).get("IsKey")))));
		return data;
	}

	/** Pushes one output item per row; with key status, key columns are marked in the meta item. */
	public static void writeResults(DataSet data, RSBContext context, Vector keyStatus) throws Exception {
		java.sql.ResultSetMetaData meta = data.getMetaData();
		// Marks only the columns that both keyStatus and the metadata cover; JDBC columns count
		// from 1, the vector from 0.
		for (int i = 1; keyStatus != null && i <= Math.min(keyStatus.size(), meta.getColumnCount()); i++)
			context.getMetaItem().setAttr(meta.getColumnLabel(i) + ":iskey", keyStatus.get(i - 1).toString());
		while (data.next()) {
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				String value = data.getString(i);
				// A null value is left out of the item, not written as empty.
				if (value != null)
					context.setOutput(meta.getColumnLabel(i), value);
			}
			// One item is pushed per row, even when all its values were null.
			context.pushItem();
		}
	}

	public static void complete(DataSet data, RSBContext context) throws Exception {
		// The context is not used here.
		data.close();
	}
}
