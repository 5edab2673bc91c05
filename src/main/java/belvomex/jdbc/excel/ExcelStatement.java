/*
 * Executes SQL text against a DataConnection shared with the connection that created it, through a
 * CachedQueryExecutor whose data store is a SqlCommandExecutor bound to that same engine. The
 * constructor first runs a runtime key check that may lower the engine's row threshold, and must
 * finish wiring the handler before any execute call. execute, executeQuery and executeUpdate
 * choose between parsing the SQL with Statement2 and passing it through as text, depending on the
 * engine's passthrough flag and the handler's isReady state, then all run through handler.execute.
 * The latest result set is kept in a field and the latest update count in handler.updateCount[0].
 */
package belvomex.jdbc.excel;

import BriroLor.CachedQueryExecutor;
import BriroLor.DataConnection;
import BriroLor.LicenseKeyChecker;
import BriroLor.ResultSetBase;
import BriroLor.SqlCommandExecutor;
import BriroLor.Statement2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class ExcelStatement implements Statement {
  /**
   * Shared with the connection and every sibling statement, so the row threshold and scope changes
   * made here affect them all.
   */
  final DataConnection engine;
  /**
   * Latest result from execute or executeQuery; execute sets it to null after a non-SELECT
   * statement.
   */
  ResultSet resultSet;
  String sql = null;
  /**
   * Package-visible so ExcelConnection can hand it to prepared and callable statement wrappers;
   * updateCount[0] holds the last update count.
   */
  CachedQueryExecutor handler;

  ExcelStatement(DataConnection engine) {
    int[] result = new int[1];
    // Check the runtime key; a result between 1 and 30 sets the limit to 20
    String rtk = engine.getOption("rtk");
    // The check writes its outcome into result[0]. thresholdReached is cleared on every
    // construction. rowThreshold is set only for outcomes 1 to 30; otherwise the shared engine keeps
    // whatever limit it already had.
    LicenseKeyChecker.checkRuntimeKey(14, this.getClass(), rtk, result);
    engine.thresholdReached = false;
    if (
      ((result[0] > 0 ? 1 : 0) & (result[0] <= 30 ? 1 : 0)) != 0
    )
      engine.rowThreshold = 20;
    this.engine = engine;
    // The handler and its data store must both be bound to the engine before any execute method
    // runs.
    handler = new CachedQueryExecutor(this.engine);
    SqlCommandExecutor executor = new SqlCommandExecutor();
    executor.setConnection(this.engine);
    handler.dataStore = executor;
  }

  public boolean execute(String sql) throws SQLException {
    this.sql = sql;

    try {

      // When the handler is ready the text skips parsing here and goes straight to executeQuery.
      if (handler.isReady())
      {
        resultSet = executeQuery(sql);
        if (resultSet == null)
          return false;
        return true;
      }

      Statement2 stmt = null;
      if (!engine.isQueryPassthrough())
        stmt = Statement2.parse(sql);
      else
        stmt = Statement2.ofText(sql);

      // In parsed mode a non-SELECT runs through the handler directly; for example an UPDATE
      // returns false and leaves resultSet null.
      if (!engine.isQueryPassthrough() && stmt.asSelect() == null)
      {
        handler.execute(stmt);
        resultSet = null;
        return false;
      }

      // SELECTs and all passthrough text go through executeQuery, which parses the SQL a second
      // time; true means a non-null result set.
      resultSet = executeQuery(sql);
      if (resultSet != null)
      {
        return true;
      }
      return false;
    }
    catch (Exception ex)
    {
      // Every failure, including an SQLException thrown by executeQuery, is rethrown with its
      // message only.
      throw new SQLException(ex.getMessage());
    }
  }

  /**
   * The method <code>getResultSet</code> returns the current <code>ResultSet</code> object.
   * @return A reference to the current result set
   */
  public ResultSet getResultSet() throws SQLException {
    return resultSet;
  }

  /**
   * The method <code>executeQuery</code> runs a query and
   * returns the <code>ResultSet</code> containing results of a query.
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    this.sql = sql;
    try
    {
      Statement2 stmt = null;
      // Text is parsed only outside passthrough and when the handler is not ready; otherwise
      // Statement2 wraps it unparsed.
      if (!handler.isReady() && !engine.isQueryPassthrough())
        stmt = Statement2.parse(sql);
      else
        stmt = Statement2.ofText(sql);
      // The SELECT-only rule is enforced only on parsed text, so passthrough or ready-handler text
      // is never rejected here.
      if (!engine.isQueryPassthrough() && stmt.asSelect() == null && !handler.isReady())
        throw new SQLException("executeQuery only accepts the SELECT statement, use executeUpdate instead.");

      // The handler's result is cast to ResultSetBase; any other type raises an exception that is
      // rethrown as SQLException below.
      resultSet = (ResultSetBase) handler.execute(stmt);
    }
    catch (Exception ex) {
      throw new SQLException(ex.getMessage());
    }

    return resultSet;
  }

  /**
   * The method <code>executeUpdate</code> runs the update of information in tables.
   */
  public int executeUpdate(String sql) throws SQLException {
    this.sql = sql;
    try
    {
      if (handler.isReady())
        throw new SQLException("Please use executeQuery instead when executing stored procedure");
      // Parsing happens even in passthrough mode, so text Statement2.parse cannot handle fails
      // here.
      Statement2 stmt = Statement2.parse(sql);

      if (
        stmt.asSelect() != null
      )
        throw new SQLException("executeUpdate does not accept SELECT statement, use executeQuery instead.");

      handler.execute(stmt);
      // The count is read from the handler's one-element array, which handler.execute is expected
      // to have filled.
      return handler.updateCount[0];
    }
    catch (Exception ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  public int getUpdateCount() throws SQLException
  {
    // Yields the count from the last execution through this handler, or -1 after getMoreResults
    // has reset it.
    if (handler != null)
      return handler.updateCount[0];
    else
      return -1;
  }

  public Connection getConnection() throws SQLException
  {
    // Each call wraps the same engine in a new ExcelConnection, so closing the returned object
    // closes the engine that other statements share.
    return new ExcelConnection(engine);
  }

  public int getResultSetHoldability() throws SQLException
  {
    // 2 is ResultSet.CLOSE_CURSORS_AT_COMMIT, matching the only holdability the connection
    // accepts.
    return 2;
  }

  /**
   * Batched text is discarded; executeBatch throws regardless of what was added.
   */
  public void addBatch(String sql) throws SQLException {
  }

  public void cancel() throws SQLException {
  }

  public void clearBatch() throws SQLException {

  }

  public void clearWarnings() throws SQLException {

  }

  public void close() throws SQLException {

  }

  public boolean execute(String sql, int autoGeneratedKeys)
      throws SQLException {
    return execute(sql);
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return execute(sql);
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return execute(sql);
  }

  public int[] executeBatch() throws SQLException {
    throw new SQLException("This operation is not supported.");
  }

  public int executeUpdate(String sql, int autoGeneratedKeys)
      throws SQLException {
    return executeUpdate(sql);
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    return executeUpdate(sql);
  }

  public int executeUpdate(String sql, String[] columnNames)
      throws SQLException {
    return executeUpdate(sql);
  }

  public int getFetchDirection() throws SQLException {
    return 0;
  }

  public int getFetchSize() throws SQLException {
    return 0;
  }

  public ResultSet getGeneratedKeys() throws SQLException
  {
    // Generated keys come from the engine's child result set, not from this statement's fields.
    return engine.getChildResultSet();
  }

  public int getMaxFieldSize() throws SQLException {
    return 0;
  }

  public int getMaxRows() throws SQLException {
    return 0;
  }

  public boolean getMoreResults() throws SQLException {
    return getMoreResults(-1);
  }

  /**
   * Closes the current result set, resets the update count to -1 and clears the engine's scope,
   * then always reports no further results; the argument is ignored and the field still refers to
   * the closed set.
   */
  public boolean getMoreResults(int current) throws SQLException {
    if (resultSet != null)
      resultSet.close();
    handler.updateCount[0] = -1;
    engine.clearScope();
    return false;
  }

  public int getQueryTimeout() throws SQLException {
    return 0;
  }

  public int getResultSetConcurrency() throws SQLException {
    return ResultSet.CONCUR_READ_ONLY;
  }

  public int getResultSetType() throws SQLException {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public SQLWarning getWarnings() throws SQLException {
    return new SQLWarning();
  }

  public void setCursorName(String name) throws SQLException {

  }

  public void setEscapeProcessing(boolean enable) throws SQLException {

  }

  public void setFetchDirection(int direction) throws SQLException {

  }

  public void setFetchSize(int rows) throws SQLException {

  }

  public void setMaxFieldSize(int max) throws SQLException {

  }

  public void setMaxRows(int max) throws SQLException {

  }

  public void setQueryTimeout(int seconds) throws SQLException {

  }


  public ResultSet getLastResult() throws SQLException {
    // Reads the engine's result set rather than this statement's resultSet field.
    return engine.getResultSet();
  }

  /**
   * Like close, these keep the statement open: it is never reported closed.
   */
  public boolean isClosed() throws SQLException {
    return false;
  }

  public void closeOnCompletion() throws SQLException {
  }

  public boolean isCloseOnCompletion() throws SQLException {
    return false;
  }

  public void setPoolable(boolean poolable) throws SQLException {
  }

  public boolean isPoolable() throws SQLException {
    return false;
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    // Only this object itself can be unwrapped; the engine and handler are not exposed this way.
    if (type.isInstance(this))
      return type.cast(this);
    throw new SQLException("Not a wrapper for " + type.getName());
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    return type.isInstance(this);
  }
}
