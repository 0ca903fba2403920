package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;

/**
 * A JDBC statement: its SQL runs through the connection's provider connection, and a result
 * comes back as the driver's result set.
 */
public class StatementBase implements Statement {
  protected final ConnectionBase connection;
  private ResultSet resultSet;
  private int updateCount = -1;
  private int maxRows;
  private int queryTimeout;
  private int fetchSize;
  private boolean closed;
  private boolean closeOnCompletion;

  public StatementBase(ConnectionBase c) throws SQLException {
    connection = c;
  }

  /** Runs the SQL with its parameter values; true when it gave a result set. */
  protected boolean run(String sql, Object[] params) throws SQLException {
    if (closed) throw new DriverSQLException("The statement is closed.");
    ResultData data;
    try {
      data = connection.providerConnection.execute(sql, params);
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new DriverSQLException(BaseException.describe(ex));
    }
    updateCount = data.getUpdateCount();
    if (maxRows > 0 && data.getRows().size() > maxRows) data.getRows().subList(maxRows, data.getRows().size()).clear();
    resultSet = updateCount < 0 ? connection.createClassFactory().createResultSet(data, connection) : null;
    return resultSet != null;
  }

  protected ResultSet query(String sql, Object[] params) throws SQLException {
    if (!run(sql, params)) throw new DriverSQLException("The statement did not return a result set.");
    return resultSet;
  }

  protected int update(String sql, Object[] params) throws SQLException {
    run(sql, params);
    return Math.max(updateCount, 0);
  }

  public boolean execute(String a) throws SQLException { return run(a, new Object[0]); }
  public boolean execute(String a, int b) throws SQLException { return execute(a); }
  public boolean execute(String a, int[] b) throws SQLException { return execute(a); }
  public boolean execute(String a, String[] b) throws SQLException { return execute(a); }
  public ResultSet executeQuery(String a) throws SQLException { return query(a, new Object[0]); }
  public int executeUpdate(String a) throws SQLException { return update(a, new Object[0]); }
  public int executeUpdate(String a, int b) throws SQLException { return executeUpdate(a); }
  public int executeUpdate(String a, int[] b) throws SQLException { return executeUpdate(a); }
  public int executeUpdate(String a, String[] b) throws SQLException { return executeUpdate(a); }
  public ResultSet getResultSet() throws SQLException { return resultSet; }
  public int getUpdateCount() throws SQLException { return updateCount; }
  public boolean getMoreResults() throws SQLException { resultSet = null; updateCount = -1; return false; }
  public boolean getMoreResults(int a) throws SQLException { return getMoreResults(); }
  public Connection getConnection() throws SQLException { return connection; }
  public void close() throws SQLException { closed = true; resultSet = null; }
  public boolean isClosed() throws SQLException { return closed; }
  public void closeOnCompletion() throws SQLException { closeOnCompletion = true; }
  public boolean isCloseOnCompletion() throws SQLException { return closeOnCompletion; }
  public int getMaxRows() throws SQLException { return maxRows; }
  public void setMaxRows(int a) throws SQLException { maxRows = a; }
  public int getQueryTimeout() throws SQLException { return queryTimeout; }
  public void setQueryTimeout(int a) throws SQLException { queryTimeout = a; }
  public int getFetchSize() throws SQLException { return fetchSize; }
  public void setFetchSize(int a) throws SQLException { fetchSize = a; }
  public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
  public void setFetchDirection(int a) throws SQLException { }
  public int getMaxFieldSize() throws SQLException { return 0; }
  public void setMaxFieldSize(int a) throws SQLException { }
  public void setEscapeProcessing(boolean a) throws SQLException { }
  public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
  public int getResultSetType() throws SQLException { return ResultSet.TYPE_SCROLL_INSENSITIVE; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  public boolean isPoolable() throws SQLException { return false; }
  public void setPoolable(boolean a) throws SQLException { }
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
  public void addBatch(String a) throws SQLException { throw unsupported(); }
  public void cancel() throws SQLException { throw unsupported(); }
  public void clearBatch() throws SQLException { throw unsupported(); }
  public int[] executeBatch() throws SQLException { throw unsupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
  public void setCursorName(String a) throws SQLException { throw unsupported(); }
}
