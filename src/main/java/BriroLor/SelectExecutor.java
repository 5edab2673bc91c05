/*
 * Runs a select query for a request: it opens a connection, lets the handler adjust it before
 * open, executes the query input with its parameters, and writes the results. Any failure is
 * rethrown as an RSBException tagged select. The data set and connection are closed in the finally
 * block, and errors from closing are ignored.
 */
package BriroLor;

import java.util.List;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBUtils;

public class SelectExecutor
{
  public static void execute(EmptyHandler handler, RSBContext context, String query)
    throws RSBException
  {
    DataConnection conn = null;
    DataSet ds = null;
    try {
      conn = RsbTableFactory.openConnection(query, context);
      // The handler must run before open so its changes to the connection take effect.
      handler.handle(conn);
      conn.open();

      String sql = context.getInput("query");
      List namedTypes = RsbTableFactory.getParameters(context);
      boolean bPKInfo = RSBUtils.getAsBool(context.getInput("includepks"));
      Vector vPKStatus = null;
      // When includepks is true, a vector collects primary-key status from the query and is passed
      // to writeResults; otherwise null is passed.
      if (bPKInfo) vPKStatus = new Vector();
      if (bPKInfo) ds = RsbTableFactory.executeQueryWithKeys(conn, sql, namedTypes, 1, vPKStatus);
      else ds = RsbTableFactory.executeQuery(conn, sql, namedTypes, 1);
      RsbTableFactory.writeResults(ds, context, vPKStatus);
    } catch (Exception e) {
      throw new RSBException("select", e.getMessage());
    } finally {
      try {
        if (ds != null) ds.close();
        conn.disconnect();
      } catch (Exception ignored)
      {
      }
    }
  }
}
