/*
 * Runs a stored procedure call as a prepared statement. The constructor hands the SQL and the
 * connection to PreparedStatementBase, and getParameterMetaData describes the procedure named by
 * that SQL through the connection's provider connection and class factory. No out parameter is
 * kept: registerOutParameter and every getter throw, and wasNull answers as if no value was ever
 * read, so the procedure's outputs have to be read from a result set. Every setter declared here
 * names its parameter by a string and throws the error that unsupported() builds, so values are
 * bound only through the setters this class inherits.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;

/**
 * A JDBC callable statement: a stored procedure called with its inputs, whose outputs come back
 * as a result set.
 */
public class CallableStatementBase extends PreparedStatementBase implements CallableStatement {

  /**
   * getParameterMetaData later reads the inherited fields sql and connection, so the superclass
   * has to have set them from these arguments before that call.
   */
  public CallableStatementBase(String sql, ConnectionBase c) throws SQLException {
    super(sql, c);
  }

  /**
   * Nothing is cached in this class, so each call asks the provider connection to describe the
   * procedure again.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    try {
      // The description goes to the class factory, so each driver chooses its own
      // ParameterMetaData class; with CallableParameterMetaDataBase the parameter count and types
      // are those of the procedure's inputs.
      return connection.createClassFactory().createCallableParameterMetaData(connection.providerConnection.describeProcedure(sql));
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      // Any other failure becomes a DriverSQLException whose message comes from
      // BaseException.describe. For example, a NullPointerException without a message gives the
      // text java.lang.NullPointerException.
      throw new DriverSQLException(BaseException.describe(ex));
    }
  }

  /**
   * Always false, because no out parameter is ever read, so there is never a last value that could
   * have been SQL NULL.
   */
  public boolean wasNull() throws SQLException { return false; }
  /**
   * Every getter from here on, by index or by name, throws unsupported(). The procedure's outputs
   * come back as a result set rather than through these methods.
   */
  public Array getArray(String a) throws SQLException { throw unsupported(); }
  public Array getArray(int a) throws SQLException { throw unsupported(); }
  public java.math.BigDecimal getBigDecimal(String a) throws SQLException { throw unsupported(); }
  /**
   * The scale form, deprecated in JDBC, fails the same way as the other getBigDecimal forms.
   */
  public java.math.BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
  public java.math.BigDecimal getBigDecimal(int a) throws SQLException { throw unsupported(); }
  public Blob getBlob(String a) throws SQLException { throw unsupported(); }
  public Blob getBlob(int a) throws SQLException { throw unsupported(); }
  public boolean getBoolean(String a) throws SQLException { throw unsupported(); }
  public boolean getBoolean(int a) throws SQLException { throw unsupported(); }
  public byte getByte(String a) throws SQLException { throw unsupported(); }
  public byte getByte(int a) throws SQLException { throw unsupported(); }
  public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
  public java.io.Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
  public java.io.Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
  public Clob getClob(String a) throws SQLException { throw unsupported(); }
  public Clob getClob(int a) throws SQLException { throw unsupported(); }
  public Date getDate(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Date getDate(String a) throws SQLException { throw unsupported(); }
  public Date getDate(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Date getDate(int a) throws SQLException { throw unsupported(); }
  public double getDouble(String a) throws SQLException { throw unsupported(); }
  public double getDouble(int a) throws SQLException { throw unsupported(); }
  public float getFloat(String a) throws SQLException { throw unsupported(); }
  public float getFloat(int a) throws SQLException { throw unsupported(); }
  public int getInt(String a) throws SQLException { throw unsupported(); }
  public int getInt(int a) throws SQLException { throw unsupported(); }
  public long getLong(String a) throws SQLException { throw unsupported(); }
  public long getLong(int a) throws SQLException { throw unsupported(); }
  public java.io.Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
  public java.io.Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
  public NClob getNClob(String a) throws SQLException { throw unsupported(); }
  public NClob getNClob(int a) throws SQLException { throw unsupported(); }
  public String getNString(String a) throws SQLException { throw unsupported(); }
  public String getNString(int a) throws SQLException { throw unsupported(); }
  /**
   * The typed getObject forms and the map forms throw as well, so no type conversion is ever
   * attempted here.
   */
  public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
  public Object getObject(String a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  public Object getObject(String a) throws SQLException { throw unsupported(); }
  public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
  public Object getObject(int a, java.util.Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
  public Object getObject(int a) throws SQLException { throw unsupported(); }
  public Ref getRef(String a) throws SQLException { throw unsupported(); }
  public Ref getRef(int a) throws SQLException { throw unsupported(); }
  public RowId getRowId(String a) throws SQLException { throw unsupported(); }
  public RowId getRowId(int a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
  public short getShort(String a) throws SQLException { throw unsupported(); }
  public short getShort(int a) throws SQLException { throw unsupported(); }
  public String getString(String a) throws SQLException { throw unsupported(); }
  public String getString(int a) throws SQLException { throw unsupported(); }
  public Time getTime(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Time getTime(String a) throws SQLException { throw unsupported(); }
  public Time getTime(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Time getTime(int a) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int a, java.util.Calendar b) throws SQLException { throw unsupported(); }
  public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
  public java.net.URL getURL(String a) throws SQLException { throw unsupported(); }
  public java.net.URL getURL(int a) throws SQLException { throw unsupported(); }
  /**
   * All six forms of registerOutParameter throw, so no output can be registered. A caller that
   * registers outputs before executing fails here rather than at execution.
   */
  public void registerOutParameter(String a, int b, String c) throws SQLException { throw unsupported(); }
  public void registerOutParameter(String a, int b, int c) throws SQLException { throw unsupported(); }
  public void registerOutParameter(String a, int b) throws SQLException { throw unsupported(); }
  public void registerOutParameter(int a, int b, String c) throws SQLException { throw unsupported(); }
  public void registerOutParameter(int a, int b, int c) throws SQLException { throw unsupported(); }
  public void registerOutParameter(int a, int b) throws SQLException { throw unsupported(); }
  /**
   * From here to the end, each method binds a parameter by name and throws unsupported(); the
   * value given is never stored.
   */
  public void setAsciiStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void setAsciiStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setAsciiStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void setBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setBinaryStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  /**
   * The stream and Blob forms of setBlob fail without reading the stream, so the caller still owns
   * it and has to close it.
   */
  public void setBlob(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void setBlob(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void setBlob(String a, Blob b) throws SQLException { throw unsupported(); }
  public void setBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
  public void setByte(String a, byte b) throws SQLException { throw unsupported(); }
  public void setBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setClob(String a, Clob b) throws SQLException { throw unsupported(); }
  public void setDate(String a, Date b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  public void setDate(String a, Date b) throws SQLException { throw unsupported(); }
  public void setDouble(String a, double b) throws SQLException { throw unsupported(); }
  public void setFloat(String a, float b) throws SQLException { throw unsupported(); }
  public void setInt(String a, int b) throws SQLException { throw unsupported(); }
  public void setLong(String a, long b) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setNClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void setNClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void setNClob(String a, NClob b) throws SQLException { throw unsupported(); }
  public void setNString(String a, String b) throws SQLException { throw unsupported(); }
  /**
   * Setting a named parameter to NULL fails like every other named setter.
   */
  public void setNull(String a, int b, String c) throws SQLException { throw unsupported(); }
  public void setNull(String a, int b) throws SQLException { throw unsupported(); }
  /**
   * None of the setObject forms by name converts or checks the value before it throws.
   */
  public void setObject(String a, Object b, int c, int d) throws SQLException { throw unsupported(); }
  public void setObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
  public void setObject(String a, Object b) throws SQLException { throw unsupported(); }
  public void setRowId(String a, RowId b) throws SQLException { throw unsupported(); }
  public void setSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
  public void setShort(String a, short b) throws SQLException { throw unsupported(); }
  public void setString(String a, String b) throws SQLException { throw unsupported(); }
  public void setTime(String a, Time b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  public void setTime(String a, Time b) throws SQLException { throw unsupported(); }
  public void setTimestamp(String a, Timestamp b, java.util.Calendar c) throws SQLException { throw unsupported(); }
  public void setTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
  /**
   * This setter fails in the same way as all the named setters before it.
   */
  public void setURL(String a, java.net.URL b) throws SQLException { throw unsupported(); }
}
