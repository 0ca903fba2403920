/*
 * Describes a fixed number of '?' markers to JDBC callers, reporting every one as a
 * nullable-unknown VARCHAR input bound as a String, with no precision or scale. Each per-index
 * getter first calls check, so an index outside 1..getParameterCount() throws an SQLException
 * before any answer is given.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;

/**
 * The JDBC description of a prepared statement's '?' markers: input values of any type.
 */
public class PreparedParameterMetaDataBase implements ParameterMetaData {
  private final int parameterCount;

  public PreparedParameterMetaDataBase(int parameterCount) throws SQLException {
    this.parameterCount = parameterCount;
  }

  /**
   * The bound comes from getParameterCount(), so a subclass that overrides the count also moves
   * the valid range; with a count of 0, every index fails.
   */
  protected void check(int index) throws SQLException {
    if (index < 1 || index > getParameterCount()) throw new DriverSQLException(Messages.format("Invalid parameter index: {0}.", index));
  }

  public int getParameterCount() throws SQLException { return parameterCount; }
  public int getParameterMode(int a) throws SQLException { check(a); return parameterModeIn; }
  public int getParameterType(int a) throws SQLException { check(a); return Types.VARCHAR; }
  public String getParameterTypeName(int a) throws SQLException { check(a); return "VARCHAR"; }
  public String getParameterClassName(int a) throws SQLException { check(a); return "java.lang.String"; }
  public int isNullable(int a) throws SQLException { check(a); return parameterNullableUnknown; }
  public boolean isSigned(int a) throws SQLException { check(a); return false; }
  public int getPrecision(int a) throws SQLException { check(a); return 0; }
  public int getScale(int a) throws SQLException { check(a); return 0; }
  /**
   * Unwraps only to a type this object already is; any other class throws the driver's unsupported
   * error.
   */
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
}
