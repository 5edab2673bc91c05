/*
 * Runs a parsed SQL statement or a procedure call against a DataConnection and returns the result
 * as a DataSet. execute checks the connection, resolves the table name and resets the positional
 * parameter counter. It then hands off to executeCommand when the statement has a parsed node, or
 * else builds result columns and calls fetchRows directly. fetchRows turns the statement into a
 * criteria table keyed by column name, built from its column assignments and WHERE tree or, for
 * procedures, from named parameters, and sends it through the connection. setStatement must follow
 * setCommandType, because setting the command type drops the current statement.
 */
package BriroLor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;

public class SqlCommandExecutor {
   private Statement2 statement;
   private DataConnection connection = null;
   private int timeout = 60;
   /**
    * Command type 1 treats the statement as parsed SQL on a table and 4 looks the name up among
    * stored procedure items; other values take the table-data path with the statement's SQL text
    * as the name.
    */
   private int commandType = 1;
   private String tableName = null;

   public void setStatement(Statement2 newStatement) {
      this.statement = newStatement;
   }

   /**
    * Counts positional parameters consumed by addValue; it starts at 0 and is reset at the start
    * of each execution.
    */
   private int paramIndex = 0; // next positional parameter index
   public static final String NEXT_ROWS_KEY = "rows@next";

   // Instance methods

   public int getCommandType() {
      return commandType;
   }

   public void setCommandType(int newCommandType) {
      commandType = newCommandType;
      statement = null;
   }

   public int getTimeout() {
      return timeout;
   }

   public void setTimeout(int value) {
      timeout = value;
   }

   public DataConnection getConnection() {
      return connection;
   }

   public void setConnection(DataConnection newValue) {
      connection = newValue;
   }

   /**
    * Bit 8 of wantedCellCount requests schema only: 9 has it set, so at most the first record is
    * kept, while 2 does not. The value 2 also matters in executeCommand, where a select on a table
    * with known columns then skips reading rows. recordsAffected must have at least one slot; it
    * receives -1 for reads and 1 for writes done through executeCommand.
    */
   public DataSet execute(int wantedCellCount, List<ParamSpec> params, int[] recordsAffected)
         throws Exception {
      List<String> columns;
      List<RSBItem> rows;

      checkConnection();

      tableName = getTableName();
      paramIndex = 0;
      recordsAffected[0] = -1;

      boolean schemaOnly = false;
      if ((wantedCellCount & 8) != 0) {
         schemaOnly = true;
      }

      // Get completed statement if available
      if (statement.node != null)
         return executeCommand(schemaOnly, wantedCellCount, params, recordsAffected);

      // Reached only when the statement has no parsed node; fetchRows then throws for every
      // command type except 4.
      columns = buildResultColumns();
      rows = fetchRows(schemaOnly, params, null);

      recordsAffected[0] = -1;
      return new ResultBuilder(tableName, columns, rows, null, connection).createReader();
   }// end method

   private List<RSBItem> fetchRows(boolean schemaOnly, List<ParamSpec> params, RSBItem resultInfo)
         throws Exception
   {

      DataConnection conn = connection;
      // Paging state from an earlier call is cleared first, so only this call's last record can
      // become the next-page marker.
      conn.clearPagingState();

      CallType callType = CallType.CALL_TABLE_DATA;
      String itemTypeArg = tableName;
      if (SchemaMetadata.needsPreparation(itemTypeArg))
         SchemaMetadata.prepareTable(itemTypeArg);

      // Passed to resolveRsdFile, true only for command type 1.
      boolean valuesMode = commandType == 1;
      // One-element holder that resolveRsdFile can set; when it is true the criteria get a Table
      // entry naming the table.
      Boolean[] tbeFlag = { false };
      String queryString = tableName;

      // The name is matched against the TableName attribute of stored procedure items, ignoring
      // case; with no match the call becomes an operation call, and queryString stays the bare
      // name because file resolution below is skipped.
      if (commandType == 4) {
         boolean tsqLibMode = true;
         List tables = conn.listObjectItems(ObjectType.ST_STORED_PROCEDURE);

         Iterator iterTable = tables.iterator();
         while (iterTable.hasNext()) {
            RSBItem table = (RSBItem) iterTable.next();
            String tableNameArg = table.getAttr("TableName");
            if (tableNameArg != null && tableNameArg.equalsIgnoreCase(tableName)) {
               tsqLibMode = false;
               break;
            }
         }

         if (tsqLibMode) {
            callType = CallType.CALL_OPERATION;
         }
      }

      if (callType != CallType.CALL_OPERATION)
         queryString = conn.resolveRsdFile(tableName, valuesMode, tbeFlag);

      Hashtable criteria = null;
      Vector records = null;
      int updateType = 0;

      // For every command type but 4 the criteria come from the parsed statement; updateType is 2
      // for update, 1 for insert, 3 for delete, tested in that order, and stays 0 when no write
      // form matches.
      if (commandType != 4) {
         criteria = new Hashtable();

         if (statement.node != null) {

            if (tbeFlag[0])
               criteria.put("Table", tableName);

            if (statement.asUpdate() != null)
               updateType = 2;
            else if (statement.asInsert() != null)
               updateType = 1;
            else if (statement.asDelete() != null)
               updateType = 3;

            addCriteria(criteria, statement.node, params, updateType);
         } else
            throw new RSBException("", "Invalid statement for the command type specified.");

      } else {
         criteria = buildParameterTable(params);
      }

      records = conn.executeCall(queryString, criteria, updateType, callType);
      // Paging is set up only for table-data reads that returned at least one record, with the
      // last record as the marker; writes and operation calls leave paging cleared.
      if (records.size() > 0
            && callType != CallType.CALL_OPERATION
            && updateType == 0)
         conn.setNextPage((RSBItem) records.get(records.size() - 1), criteria, queryString, conn.queryItems);

      conn.endRequest();

      // With schemaOnly only the first record survives, so 5 records become 1; a single record or
      // none is left as is.
      if (schemaOnly && records.size() > 1) {
         Vector schemaRecords = new Vector();
         schemaRecords.add(records.get(0));
         records = schemaRecords;
      }

      return ItemFactory.toItems(records);
   }

   // Maps each named parameter that has a value to its formatted value, under the script input's
   // name: without the '@' that the procedure metadata lists it with.
   private Hashtable buildParameterTable(List<ParamSpec> params) {
      Hashtable parameterTable = new Hashtable();

      for (int i = 0; i < params.size(); i++) {
         ParamSpec param = params.get(i);
         if (param.name != null && param.value != null)
         {
            // For example "@id" with value 5 is stored under "id" as Formatter.format(5); a later
            // parameter with the same name overwrites it.
            parameterTable.put(param.name.startsWith("@") ? param.name.substring(1) : param.name, Formatter.format(param.value));
         }
      }

      return parameterTable;
   }

   /**
    * The table schema is fetched first so literals can be converted by column type. Column
    * assignments count only for writes, where statementType is not 0, and only for plain columns
    * whose value has text; the WHERE tree then adds equality values, except for updates, which
    * take only a key condition.
    */
   private void addCriteria(Hashtable tableTemplate, Criteria criteria, List<ParamSpec> params,
                            int statementType) throws Exception {
      List columns = connection.getAdoNetSchema(criteria.tableName);

      if (criteria.columns != null && statementType != 0) {
         for (AttributeRef attr : criteria.columns) {
            if (attr.value.text != null && attr.kind == ColumnKind.Column)
               addValue(tableTemplate, attr.name, attr.value, params, columns);
         }
      }

      if (criteria.where != null) {
         if (statementType == 2) {
            addKeyUpdate(tableTemplate, criteria.where, params, columns);
         } else {
            addCondition(tableTemplate, criteria.where, params, columns);
         }
      }
   }

   // / <summary>
   // / Recursively iterate through parsed SQL WHERE expression to extract
   // parameter values for comparison to items in tablecatalog.
   // / </summary>
   private void addCondition(Hashtable tableTemplate, SqlFragment sqlFragment, List<ParamSpec> params,
                             List<RSBItem> columns)
   {

      // Only equality with a non-empty right side contributes, so a comparison such as a > 1 adds
      // nothing. Any fragment that is not a comparison must be a LogicalCondition, whose left side
      // is walked before its right.
      if (sqlFragment instanceof ComparisonCriterion) {
         ComparisonCriterion comp = (ComparisonCriterion) sqlFragment;
         if (comp.operator.equals("=") && comp.right != Assignment.EMPTY)
         {
            addValue(tableTemplate, comp.left.text, comp.right, params, columns);
         }
      } else {
         LogicalCondition conditionFrag = (LogicalCondition) sqlFragment;
         addCondition(tableTemplate, conditionFrag.left, params, columns);
         addCondition(tableTemplate, conditionFrag.right, params, columns);
      }
   }

   private void addKeyUpdate(Hashtable tableTemplate, SqlFragment sqlFragment, List<ParamSpec> params,
                             List<RSBItem> columns) throws Exception {
      List<ComparisonCriterion> keyConditions = new ArrayList<ComparisonCriterion>();
      List<String> keys = new ArrayList<String>();

      // Key column names come from the schema items that SchemaMetadata marks as keys.
      Iterator iter = columns.iterator();
      while (iter.hasNext()) {
         RSBItem pk = (RSBItem) iter.next();
         if (SchemaMetadata.isKey(pk))
            keys.add(SchemaMetadata.getColumnName(pk));
      }

      findKeyCondition(sqlFragment, keys, keyConditions);

      // Fails when no comparison in the WHERE tree is on a key column, so an update cannot run
      // without one.
      if (keyConditions.size() == 0)
      {
         throw new RSBException("", "The Primary Key must be specified to make changes.");
      }

      addConditions(tableTemplate, keyConditions, params, columns);
   }

   // / <summary>
   // / Recursively searches statement's SQL fragment for key condition
   // representing a specific row of table.
   // / </summary>
   private ComparisonCriterion findKeyCondition(SqlFragment sqlFragment,
                                                List<String> keys, List<ComparisonCriterion> conditions) {
      // A comparison counts, whatever its operator, when its left side names a key. Logical nodes
      // search the right side first and stop at the first hit, so at most one condition is
      // collected: for id = 1 AND code = 2 with both as keys, only code = 2 is used.
      if (sqlFragment instanceof ComparisonCriterion) {
         ComparisonCriterion comp = (ComparisonCriterion) sqlFragment;
         if (BoolUtils.containsName(comp.left.text, keys)) {
            conditions.add(comp);
            return comp;
         } else
            return null;
      } else {
         LogicalCondition cond = (LogicalCondition) sqlFragment;
         // A logical node with neither side set yields no match.
         if (cond.right == null && cond.left == null)
            return null;

         ComparisonCriterion ret = findKeyCondition(cond.right, keys, conditions);
         if (ret != null)
            return ret;

         return findKeyCondition(cond.left, keys, conditions);
      }
   }

   private void addConditions(Hashtable tableTemplate, List<ComparisonCriterion> conditions,
                              List<ParamSpec> params, List<RSBItem> columns) {
      Iterator iter = conditions.iterator();
      while (iter.hasNext()) {
         ComparisonCriterion condition = (ComparisonCriterion) iter.next();
         addValue(tableTemplate, condition.left.text, condition.right, params, columns);
      }
   }

   /**
    * newValue carries the column name, not a value. Literals that are not of Null type are
    * converted by column type and added each time, so repeats become lists; parameter values are
    * added only when the column has no entry yet, so the first one wins.
    */
   private void addValue(Hashtable tableTemplate, String newValue,
                         Assignment expression, List<ParamSpec> params, List<RSBItem> columns) {
      String itemName = newValue;
      if (!expression.isParameter()) {
         // literal value
         if (expression.type != TokenType2.Null) {
            expression.text = convertValue(columns, newValue, expression.text);
            putValue(tableTemplate, itemName, expression.text);
         }
      } else {
         ParamSpec parameter = null;
         // Named parameters are found by their text, while each placeholder takes the next
         // positional parameter in the order the tree is walked; more placeholders than params
         // raises IndexOutOfBoundsException from the list.
         if (!expression.equals(Assignment.PLACEHOLDER))
            parameter = findParameter(params, expression.text);
         else
            parameter = params.get(paramIndex++);

         // A missing parameter, or one whose value is null, adds nothing.
         if (parameter != null && parameter.value != null) {
            if (!tableTemplate.containsKey(itemName)) {
               putValue(tableTemplate, itemName, Formatter.format(parameter.value));
            }
         }
      }
   }

   private String convertValue(List<RSBItem> columns, String column,
                               String value) {
      String ret = value;
      // Only the type names "double" and "decimal", matched exactly, are reformatted; text that
      // fails to parse is kept as given.
      String typeName = findColumnAttr(columns, column, "TYPE_NAME");

      if ("double".equals(typeName)) {
         try {
            ret = Formatter.format(Double.parseDouble(ret));
         } catch (Exception e) {
         }
      } else if ("decimal".equals(typeName)) {
         try {
            // Decimals are parsed as BigDecimal with no fraction-digit limit, using the default
            // locale's number format, so in a locale with '.' as separator "12.3456789012345678"
            // keeps all its digits.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(Integer.MAX_VALUE);
            df.setParseBigDecimal(true);
            ret = Formatter.format(df.parse(ret));
         } catch (Exception ex) {
         }
      }

      return ret;
   }

   private String findColumnAttr(List<RSBItem> columns,
                                 String columnName, String attrName) {
      // Returns null when no column name matches, ignoring case, or when the lookup throws, for
      // example on a null column name.
      String ret = null;
      try {
         Iterator iter = columns.iterator();
         while (iter.hasNext()) {
            RSBItem col = (RSBItem) iter.next();
            if (columnName.equalsIgnoreCase(col.getAttr("COLUMN_NAME")))
            {
               ret = col.getAttr(attrName);
               break;
            }
         }
      } catch (Exception ex) {
      }
      return ret;
   }

   private void putValue(Hashtable tableTemplate, String columnName,
                         String newValue) {
      // drop any '#' suffix from the column name
      columnName = stripTag(columnName);

      // The first value for a column is stored as a String; a second turns the entry into a list
      // of both, and later ones append. Two equality literals on id, 1 and 2, give id mapped to
      // ["1", "2"].
      if (tableTemplate.containsKey(columnName))
      {
         Object value = tableTemplate.get(columnName);
         if (value instanceof List) {
            List<String> list = (List<String>) value;
            list.add(newValue);
         } else {
            String current = (String) value;
            tableTemplate.remove(columnName);
            List<String> list = new ArrayList<String>();
            list.add(current);
            list.add(newValue);

            tableTemplate.put(columnName, list);
         }
      } else {
         tableTemplate.put(columnName, newValue);
      }
   }

   /**
    * Cuts at the first '#': "name#2" becomes "name", and names without '#' come back unchanged.
    */
   private String stripTag(String sourceText) {
      if (sourceText.contains("#"))
         return sourceText.substring(0, sourceText.indexOf('#'));
      else
         return sourceText;
   }

   private ParamSpec findParameter(List<ParamSpec> parameters,
                                   String parameterName) {
      return ParamSpec.find(parameters, parameterName);
   }

   /**
    * Selects build a query template and pick their rows; any other statement is treated as a write
    * whose returned rows update the connection's state.
    */
   private DataSet executeCommand(boolean schemaOnly, int returnCellValues,
                                  List<ParamSpec> params, int[] recordsAffected) throws Exception {
      DataSet dataSet;
      CachedDataSet cachedDataSet;

      // execute select
      if (statement.asSelect() != null) {
         List<RSBItem> tableColumns = new ArrayList<RSBItem>();
         Hashtable queryTemplate = null;
         List<RSBItem> records = new ArrayList<RSBItem>();

         queryTemplate = new Hashtable();

         if (tableName != null && tableName.length() > 0) {
            // Get this table's metadata
            tableColumns = connection.getSchemaItemsByKind(tableName, 0);
            // Keys are stored lower-cased, and each joined table below gets its own entry under
            // its name.
            queryTemplate.put(tableName.toLowerCase(), tableColumns);
            if (statement.asSelect().joins.size() > 0) {
               Iterator iterJoin = statement.asSelect().joins.iterator();
               while (iterJoin.hasNext()) {
                  NamedValue3 cJoin = (NamedValue3) iterJoin.next();
                  List<RSBItem> joinTableColumns = connection.getSchemaItemsByKind(cJoin.value,
                        0);
                  queryTemplate.put(cJoin.value.toLowerCase(), joinTableColumns);
               }
            }
         }

         // A select with no table and a single template column named SCOPE_IDENTITY, in any letter
         // case, reads the connection's last identity instead of running a query.
         if ((tableName == null || tableName.equals(""))
               && statement.asSelect().columns.size() == 1
               && statement.asSelect().columns.get(0) instanceof ItemTemplate
               && statement.asSelect().columns.get(0).name.toUpperCase()
                  .equals("SCOPE_IDENTITY")) {
            records = connection.getLastIdentity();

         } else if (returnCellValues != 2 || tableColumns.size() == 0) {
            // Rows are read unless returnCellValues is 2 and the table has known columns; in that
            // case records stays empty and only the schema in the template describes the result.
            RSBItem resultInfo = null;

            if (statement.asSelect().directRead) {
               records = connection.getItemsFor(tableName);
            } else {
               records = fetchRows(schemaOnly, params, resultInfo);
            }
         }

         cachedDataSet = new CachedDataSet(records,
               queryTemplate, statement, connection);
         dataSet = cachedDataSet;
         // The data set takes the connection's current options.
         dataSet.options = connection.dataSetOptions;

      } else {
         // Write path: the returned rows are mapped and converted against the column source, the
         // query cache forgets the changed table, and the rows are stored as the connection's
         // scope, where a direct read of the table finds them.
         List columns = fetchRows(schemaOnly, params, null);
         List<RSBItem> table = new ArrayList<RSBItem>();

         ColumnSource columnSource = SchemaMetadata.getColumnSource(connection.getLocation(),
                  tableName);
         // A column source other than these two leaves the reference list empty for mapping and
         // conversion.
         if (columnSource == ColumnSource.FROM_COLUMNS) {
            table = connection.getColumnItems(tableName);
         } else if (columnSource == ColumnSource.FROM_SCRIPTINFO) {
            table = connection.getScriptItems(tableName);
         }

         connection.mapColumns(columns, table);
         connection.convertColumns(columns, table);

         if (connection.queryCache != null)
            connection.queryCache.deleteEntry(tableName);

         connection.setScope(tableName, columns);

         // One record is reported as affected whatever the call returned, and the result is an
         // EmptyDataSet built from empty name and column arrays.
         recordsAffected[0] = 1;
         dataSet = new EmptyDataSet(new String[] {}, new Column[] {});
      }
      return dataSet;
   }

   /**
    * Command type 1 lists the select's column names in order, or nothing for a non-select; every
    * other type asks for "*".
    */
   private List<String> buildResultColumns() {
      List<String> columns = new ArrayList<String>();

      if (commandType == 1) {
         SelectClause select = statement.asSelect();
         if (select != null) {
            Iterator iterFields = select.columns.iterator();
            while (iterFields.hasNext()) {
               AttributeRef item = (AttributeRef) iterFields.next();
               columns.add(item.name);
            }
         }
      } else {
         columns.add("*");
      }

      return columns;
   }

   /**
    * Command type 1 takes the table from the parsed node; other types use the statement's SQL text
    * as the name that fetchRows looks up.
    */
   private String getTableName() {
      if (commandType == 1)
         return statement.node.tableName;
      else
         return statement.getSql();
   }

   /**
    * Throws separate errors for a missing connection and for one not yet initialized, before
    * execute changes any state.
    */
   private void checkConnection() throws Exception {
      if (connection == null)
         throw ErrorFactory.create(240);
      else if (!connection.isInitialized())
         throw ErrorFactory.create(201);
   }

}// end class
