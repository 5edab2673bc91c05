/*
 * Opens a data connection from the connection string, resolves the schema items for the table
 * named by the context's "table" input, and turns each item into one output row of column metadata
 * on the RSBContext. Any failure is rethrown as an RSBException tagged "gettablecolumns", and the
 * connection is closed afterwards whether or not the listing succeeded.
 */
package BriroLor;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;

public class ColumnLister {

	/**
	 * Lists the columns of the table named by the "table" input.
	 */
	public static void listColumns(EmptyHandler resourceHandler, RSBContext rc, String connectionString) throws RSBException {
		DataConnection conn = null;
		try {
			conn = RsbTableFactory.openConnection(connectionString, rc);
			// The handler gets the connection before open is called.
			resourceHandler.handle(conn);
			conn.open();
			for (RSBItem i : conn.resolveSchemaItems(rc.getInput("table"), RsbSchemaKind.Kind.ADO_NET_SCHEMA)) {
				addColumnOutputs(rc, i);
			}
		} catch (Exception e) {
			throw new RSBException("gettablecolumns", e.getMessage());
		} finally {
			try {
				if (conn != null) conn.closeAll();
			} catch (Exception e) {
			}
		}
	}

	private static void addColumnOutputs(RSBContext rc, RSBItem i) throws RSBException {
		rc.setOutput("type", i.getAttr("type"));
		// Each toString call throws if the attribute is absent, and the catch in listColumns
		// rethrows that as an RSBException.
		rc.setOutput("columnname", i.getAttr("COLUMN_NAME").toString());
		rc.setOutput("datatype",  i.getAttr("TYPE_NAME").toString());
		rc.setOutput("ordinal", i.getAttr("ORDINAL_POSITION").toString());
		rc.setOutput("iskey", i.getAttr("IsKey".toUpperCase()).toString());
		rc.setOutput("tablename", i.getAttr("TABLE_NAME").toString());
		rc.setOutput("columnsize", i.getAttr("COLUMN_SIZE").toString());
		// Only the exact value "YES" gives "true"; "yes", "NO" or an empty value all give "false".
		rc.setOutput("isnullable", i.getAttr("IS_NULLABLE").toString().equals("YES") ? "true" : "false");
		rc.setOutput("isreadonly", i.getAttr("IsReadOnly".toUpperCase()).toString());
		rc.setOutput("description", i.getAttr("REMARKS").toString());
		// Each call emits the outputs set above as one row, so a table with five columns yields
		// five rows.
		rc.pushItem();
	}

}
