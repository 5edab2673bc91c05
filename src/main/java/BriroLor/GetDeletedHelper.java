package BriroLor;

import belvomex.RSBContext;
import belvomex.RSBException;

public class GetDeletedHelper
{
  /**
   * Runs the getdeleted query and streams every row into the table named by param:table.
   */
  public static void getDeleted(EmptyHandler method, RSBContext context, String connection)
    throws RSBException
  {
    DataConnection dconn = null;
    try {
      dconn = RsbTableFactory.openConnection(connection, context);
      method.handle(dconn);
      dconn.prepare();

      DataSet data = RsbTableFactory.execute(dconn, "getdeleted", RsbTableFactory.getParameters(context), 4);

      String transaction = context.getInput("param:table");

      dconn.beginTable(
        transaction, 
        dconn.getColumns(transaction), 
        false);
      // Every row goes in between beginTable and endTable.
      while (data.next()) {
        dconn.insertRow(transaction, data);
      }

      dconn.endTable(transaction);
      RsbTableFactory.complete(data, context);
    }
    catch (Exception ex) {
      // Any failure is rethrown as an RSBException carrying only the message.
      throw new RSBException("getdeleted", ex.getMessage());
    }
    finally {
      try {
        // The connection is always closed; close errors are ignored.
        if (dconn != null)
          dconn.close();
      }
      catch (Exception ex) {
      }
    }
  }
}
