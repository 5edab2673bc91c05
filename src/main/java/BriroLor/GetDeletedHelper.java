/*
 * Streams the rows of the getdeleted query into one change block for the table named by the
 * param:table input. The connection is opened and passed to the handler, then initialized before
 * the query runs. Rows are written as inserts, and any failure becomes an RSBException that
 * carries only the message.
 */
package BriroLor;

import belvomex.RSBContext;
import belvomex.RSBException;

public class GetDeletedHelper
{
  public static void getDeleted(EmptyHandler method, RSBContext context, String connection)
    throws RSBException
  {
    DataConnection dconn = null;
    try {
      dconn = RsbTableFactory.openConnection(connection, context);
      method.handle(dconn);
      dconn.initialize();

      DataSet data = RsbTableFactory.executeQuery(dconn, "getdeleted", RsbTableFactory.getParameters(context), 4);

      String transaction = context.getInput("param:table");

      dconn.writeBeginChange(
        transaction, 
        dconn.getAdoNetSchema(transaction), 
        false);
      // Every row goes in between writeBeginChange and writeEndChange.
      while (data.next()) {
        dconn.writeInsert(transaction, data);
      }

      dconn.writeEndChange(transaction);
      RsbTableFactory.complete(data, context);
    }
    catch (Exception ex) {
      throw new RSBException("getdeleted", ex.getMessage());
    }
    finally {
      // Close errors are ignored so they cannot replace the outcome above.
      try {
        if (dconn != null)
          dconn.closeAll();
      }
      catch (Exception ex) {
      }
    }
  }
}
