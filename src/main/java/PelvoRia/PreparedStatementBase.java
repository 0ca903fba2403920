/*
 * Holds one SQL text and an array with a slot for each '?' marker, counted once at construction.
 * The setters fill the slots, and each execution passes a snapshot of them to the run, query or
 * update of StatementBase. Setter indexes start at 1 and are checked by set. Values are stored as
 * given, with primitives boxed and nothing converted. Streams, LOBs, byte arrays, arrays,
 * references, row ids, XML, URLs and batching throw the unsupported error instead of storing
 * anything.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.math.BigDecimal;
import java.sql.*;
import java.util.Calendar;

/**
 * A JDBC prepared statement: its SQL with '?' markers, run with the values set for them.
 */
public class PreparedStatementBase extends StatementBase implements PreparedStatement {
  protected final String sql;
  /**
   * Holds one slot per marker, with slot 0 holding the value of marker 1. The length is fixed at
   * construction, and values stay bound across executions until they are replaced or cleared.
   */
  protected final Object[] params;

  public PreparedStatementBase(String sql, ConnectionBase c) throws SQLException {
    super(c);
    this.sql = sql;
    this.params = new Object[countParameters(sql)];
  }

  /** The number of '?' markers outside quoted text. */
  static int countParameters(String sql) {
    int count = 0;
    // Holds the closing character awaited, or 0 outside quoted text. '[' opens a bracketed name
    // that ']' closes, while a quote closes on the same character.
    char quote = 0;
    for (char ch : sql.toCharArray()) {
      if (quote != 0) {
        // A doubled quote such as 'it''s' closes and at once reopens, so the characters inside are
        // still skipped. No escape other than the closing character is recognized.
        if (ch == quote) quote = 0;
      } else if (ch == '\'' || ch == '"' || ch == '[') {
        quote = ch == '[' ? ']' : ch;
      } else if (ch == '?') {
        count++;
      }
    }
    return count;
  }

  protected void set(int index, Object value) throws SQLException {
    // Index 0, or an index past the marker count, throws before anything is stored, so the array
    // is never written out of range.
    if (index < 1 || index > params.length) throw new DriverSQLException(Messages.format("Invalid parameter index: {0}.", index));
    params[index - 1] = value;
  }

  /**
   * Each execution gets a clone, so the values it receives are not changed by later setter calls
   * or by clearParameters.
   */
  public boolean execute() throws SQLException { return run(sql, params.clone()); }
  public ResultSet executeQuery() throws SQLException { return query(sql, params.clone()); }
  public int executeUpdate() throws SQLException { return update(sql, params.clone()); }
  /**
   * Only the marker count reaches the factory; the values set so far are not consulted.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException { return connection.createClassFactory().createPreparedParameterMetaData(params.length); }
  /**
   * No result description is offered before execution, so callers get null rather than an
   * exception.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return null; }
  /**
   * Clears the values but keeps the slot count, so unset markers pass null on the next execution.
   */
  public void clearParameters() throws SQLException { java.util.Arrays.fill(params, null); }
  /**
   * The SQL type code is dropped; a null slot is the only record of the call.
   */
  public void setNull(int a, int b) throws SQLException { set(a, null); }
  public void setNull(int a, int b, String c) throws SQLException { set(a, null); }
  public void setBoolean(int a, boolean b) throws SQLException { set(a, b); }
  public void setByte(int a, byte b) throws SQLException { set(a, b); }
  public void setShort(int a, short b) throws SQLException { set(a, b); }
  public void setInt(int a, int b) throws SQLException { set(a, b); }
  public void setLong(int a, long b) throws SQLException { set(a, b); }
  public void setFloat(int a, float b) throws SQLException { set(a, b); }
  public void setDouble(int a, double b) throws SQLException { set(a, b); }
  public void setBigDecimal(int a, BigDecimal b) throws SQLException { set(a, b); }
  public void setString(int a, String b) throws SQLException { set(a, b); }
  public void setNString(int a, String b) throws SQLException { set(a, b); }
  public void setDate(int a, Date b) throws SQLException { set(a, b); }
  /**
   * The Calendar is not applied, and the date is stored unchanged.
   */
  public void setDate(int a, Date b, Calendar c) throws SQLException { set(a, b); }
  public void setTime(int a, Time b) throws SQLException { set(a, b); }
  public void setTime(int a, Time b, Calendar c) throws SQLException { set(a, b); }
  public void setTimestamp(int a, Timestamp b) throws SQLException { set(a, b); }
  public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { set(a, b); }
  public void setObject(int a, Object b) throws SQLException { set(a, b); }
  /**
   * Target type and scale arguments are ignored, and the object is stored unconverted.
   */
  public void setObject(int a, Object b, int c) throws SQLException { set(a, b); }
  public void setObject(int a, Object b, int c, int d) throws SQLException { set(a, b); }
  /**
   * Batching is unsupported; this method and every setter below it throw without touching a slot.
   */
  public void addBatch() throws SQLException { throw unsupported(); }
  public void setArray(int a, Array b) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void setBlob(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setBlob(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void setBlob(int a, Blob b) throws SQLException { throw unsupported(); }
  public void setBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setClob(int a, Clob b) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setNClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setNClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setNClob(int a, NClob b) throws SQLException { throw unsupported(); }
  public void setRef(int a, Ref b) throws SQLException { throw unsupported(); }
  public void setRowId(int a, RowId b) throws SQLException { throw unsupported(); }
  public void setSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
  public void setURL(int a, java.net.URL b) throws SQLException { throw unsupported(); }
  public void setUnicodeStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
}
