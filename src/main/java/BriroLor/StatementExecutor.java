/*
 * Runs a statement on a connection opened by RsbTableFactory. It records a "rows" attribute on the
 * context's output item, copies in the first item the connection returns, and pushes the output
 * item. Any failure is rethrown as RSBException, while the result set and connection are closed in
 * finally with close errors ignored.
 */
package BriroLor;

import java.util.List;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;

public class StatementExecutor {

	public static void execute(EmptyHandler eh, RSBContext context,
			String statement) throws RSBException {
		DataConnection conn = RsbTableFactory
				.openConnection(statement, context);
		DataSet rs = null;
		try {
			eh.handle(conn);
			conn.open();
			rs = RsbTableFactory.executeQuery(conn,
					context.getInput("query"), RsbTableFactory.getParameters(context),
					1);
			// The row count stays 0 unless the result is an EmptyResultSet, in which case it is
			// the connection's affected-row count.
			int rowCount = 0;
			if (rs instanceof EmptyResultSet) {
				rowCount = conn.getAffectedRows();
			}
			List data = conn.getItemList();
			RSBItem item = context.getOutputItem();
			item.setAttr("rows", rowCount + "");
			if (data != null && data.size() > 0) {
				item.copyFrom((RSBItem) data.get(0));
			}
			context.pushItem();
		} catch (Exception e) {
			throw new RSBException("executestatement", e.getMessage());
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
				conn.closeAll();
			} catch(Exception e){				
			}
		}
	}
}
