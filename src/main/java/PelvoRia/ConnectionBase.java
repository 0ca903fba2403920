/*
 * Implements java.sql.Connection over a ProviderConnection. The URL, the closed flag, auto-commit
 * and client info are kept in this object; read-only is passed through as the provider property
 * "Readonly". The many statement overloads funnel into createStatement(int, int, int),
 * prepareStatement(String) and prepareCall(String), which subclasses supply. Cursor options are
 * checked first against what the driver supports. Metadata comes from the subclass's class
 * factory.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection over an opened provider connection. The driver's class factory makes its
 * statements, result sets and metadata.
 */
public abstract class ConnectionBase implements Connection {
  protected ProviderConnection providerConnection;
  private String url;
  private boolean closed;
  /**
   * Only stored and reported back; commit and rollback do nothing either way.
   */
  private boolean autoCommit = true;
  private final Properties clientInfo = new Properties();

  public ConnectionBase(ProviderConnection conn) {
    providerConnection = conn;
  }

  /**
   * A new factory is asked for on each use, such as getMetaData.
   */
  public abstract ClassFactory createClassFactory();

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** Results are read into memory: they scroll but cannot be updated. */
  protected void checkResultSetOptions(int type, int concurrency, int holdability) throws SQLException {
    // Forward-only and scroll-insensitive read-only results pass. Holdability is accepted as
    // given, since only one kind is ever reported.
    if (type == ResultSet.TYPE_SCROLL_SENSITIVE || concurrency != ResultSet.CONCUR_READ_ONLY) throw unsupported();
  }

  /**
   * Defaults to a forward-only, read-only cursor and the connection's holdability.
   */
  public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
  public Statement createStatement(int a, int b) throws SQLException { return createStatement(a, b, getHoldability()); }
  /**
   * These three overloads drop the key-generation argument and prepare the plain statement.
   */
  public PreparedStatement prepareStatement(String a, int b) throws SQLException { return prepareStatement(a); }
  public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return prepareStatement(a); }
  public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return prepareStatement(a); }
  public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return prepareStatement(a, b, c, getHoldability()); }
  /**
   * Options are checked before the SQL is prepared, so an unsupported type or concurrency fails
   * before anything reaches the provider.
   */
  public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { checkResultSetOptions(b, c, d); return prepareStatement(a); }
  public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return prepareCall(a, b, c, getHoldability()); }
  public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { checkResultSetOptions(b, c, d); return prepareCall(a); }
  public DatabaseMetaData getMetaData() throws SQLException { return createClassFactory().createDatabaseMetaData(this); }
  public String nativeSQL(String a) throws SQLException { return a; }
  public void setAutoCommit(boolean a) throws SQLException { autoCommit = a; }
  public boolean getAutoCommit() throws SQLException { return autoCommit; }
  /** The service has no transactions: each statement takes effect at once. */
  public void commit() throws SQLException { }
  /**
   * Nothing to undo, since statements take effect at once.
   */
  public void rollback() throws SQLException { }
  public void close() throws SQLException {
    if (closed) return;
    // The flag is set before the provider is closed, so a failed close still marks this connection
    // closed and later calls return at once without trying again.
    closed = true;
    try {
      providerConnection.close();
    } catch (Exception ex) {
      // Any provider failure is rethrown as a DriverSQLException that carries its description.
      throw new DriverSQLException(BaseException.describe(ex));
    }
  }
  public boolean isClosed() throws SQLException { return closed; }
  /**
   * The timeout argument is ignored; validity is just "not closed and the provider reports open".
   */
  public boolean isValid(int a) throws SQLException { return !closed && providerConnection.isOpen(); }
  /**
   * Stored as the text "true" or "false" in the provider's properties.
   */
  public void setReadOnly(boolean a) throws SQLException { providerConnection.setProperty("Readonly", String.valueOf(a)); }
  /**
   * Compared without regard to case; a missing property reads as not read-only.
   */
  public boolean isReadOnly() throws SQLException { return "true".equalsIgnoreCase(providerConnection.getProperty("Readonly")); }
  /**
   * Catalog and schema are not tracked: setting them does nothing, and reading them gives null.
   */
  public void setCatalog(String a) throws SQLException { }
  public String getCatalog() throws SQLException { return null; }
  public void setSchema(String a) throws SQLException { }
  public String getSchema() throws SQLException { return null; }
  /**
   * Only TRANSACTION_NONE is accepted, in line with commit and rollback doing nothing.
   */
  public void setTransactionIsolation(int a) throws SQLException { if (a != TRANSACTION_NONE) throw unsupported(); }
  public int getTransactionIsolation() throws SQLException { return TRANSACTION_NONE; }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  /**
   * A fresh empty map on each call, so changes to it have no effect.
   */
  public Map<String, Class<?>> getTypeMap() throws SQLException { return new HashMap<String, Class<?>>(); }
  public void setHoldability(int a) throws SQLException { }
  /**
   * Fixed at HOLD_CURSORS_OVER_COMMIT, whatever setHoldability was given.
   */
  public int getHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public void setClientInfo(String a, String b) throws SQLClientInfoException { clientInfo.setProperty(a, b); }
  public void setClientInfo(Properties a) throws SQLClientInfoException { clientInfo.putAll(a); }
  public String getClientInfo(String a) throws SQLException { return clientInfo.getProperty(a); }
  /**
   * Returns the very Properties object the setters write to, not a copy.
   */
  public Properties getClientInfo() throws SQLException { return clientInfo; }
  /**
   * Closes at once on the calling thread; the executor is not used.
   */
  public void abort(Executor a) throws SQLException { close(); }
  /**
   * Unwraps only to a type this object already is.
   */
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
  public Array createArrayOf(String a, Object[] b) throws SQLException { throw unsupported(); }
  public Blob createBlob() throws SQLException { throw unsupported(); }
  public Clob createClob() throws SQLException { throw unsupported(); }
  public NClob createNClob() throws SQLException { throw unsupported(); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  public Struct createStruct(String a, Object[] b) throws SQLException { throw unsupported(); }
  public int getNetworkTimeout() throws SQLException { throw unsupported(); }
  public void releaseSavepoint(Savepoint a) throws SQLException { throw unsupported(); }
  public void rollback(Savepoint a) throws SQLException { throw unsupported(); }
  public void setNetworkTimeout(java.util.concurrent.Executor a, int b) throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint(String a) throws SQLException { throw unsupported(); }
  public void setTypeMap(java.util.Map<String, Class<?>> a) throws SQLException { throw unsupported(); }
}
