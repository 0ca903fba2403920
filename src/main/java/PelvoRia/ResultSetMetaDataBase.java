/*
 * Answers JDBC column metadata from a fixed ColumnInfo array and an optional ResultDescriptor.
 * Each per-column method goes through column(), which maps the 1-based JDBC index into the array
 * and throws for anything outside 1..length, so even methods with fixed answers reject a bad
 * index. Precision, display size, scale, signedness and case sensitivity all come from the
 * column's SQL type alone.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;

/**
 * The JDBC description of a result's columns.
 */
public class ResultSetMetaDataBase implements ResultSetMetaData {
  private final ColumnInfo[] columns;
  /**
   * May be null; getTableName then falls back to an empty string.
   */
  private final ResultDescriptor descriptor;

  public ResultSetMetaDataBase(ConnectionBase c, ColumnInfo[] cols, ResultDescriptor rd) throws SQLException {
    columns = cols;
    descriptor = rd;
  }

  private ColumnInfo column(int index) throws SQLException {
    if (index < 1 || index > columns.length) throw new DriverSQLException(Messages.format("Invalid column index: {0}.", index));
    return columns[index - 1];
  }

  /**
   * Only these four number types count as numeric, and isSigned reports true only for them.
   */
  private boolean numeric(int index) throws SQLException {
    int t = column(index).getSqlType();
    return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE || t == Types.DECIMAL;
  }

  public int getColumnCount() throws SQLException { return columns.length; }
  public String getColumnName(int a) throws SQLException { return column(a).getName(); }
  public String getColumnLabel(int a) throws SQLException { return column(a).getLabel(); }
  public int getColumnType(int a) throws SQLException { return column(a).getSqlType(); }
  public String getColumnTypeName(int a) throws SQLException { return column(a).getTypeName(); }
  public String getColumnClassName(int a) throws SQLException { return column(a).getClassName(); }
  /**
   * The column's own table wins; otherwise the descriptor's table is used, and with no descriptor
   * an empty string.
   */
  public String getTableName(int a) throws SQLException {
    String table = column(a).getTableName();
    return table != null ? table : descriptor != null ? descriptor.getTableName() : "";
  }
  /**
   * column(a) is called only to reject a bad index; schema and catalog are always empty.
   */
  public String getSchemaName(int a) throws SQLException { column(a); return ""; }
  public String getCatalogName(int a) throws SQLException { column(a); return ""; }
  public int getColumnDisplaySize(int a) throws SQLException { return getPrecision(a); }
  /**
   * Fixed sizes per type: TIMESTAMP 23 fits yyyy-mm-dd hh:mm:ss.fff, while DATE 10 and TIME 8 fit
   * their text forms. INTEGER 10 and BIGINT 19 fit the digits of their largest values. Any other
   * type, text included, gets 2000, and getColumnDisplaySize reuses this value.
   */
  public int getPrecision(int a) throws SQLException {
    switch (column(a).getSqlType()) {
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.DOUBLE: return 15;
      case Types.DECIMAL: return 38;
      case Types.BOOLEAN: return 1;
      case Types.TIMESTAMP: return 23;
      case Types.DATE: return 10;
      case Types.TIME: return 8;
      default: return 2000;
    }
  }
  /**
   * Only DECIMAL has a scale, fixed at 16 whatever the data holds.
   */
  public int getScale(int a) throws SQLException { return column(a).getSqlType() == Types.DECIMAL ? 16 : 0; }
  public boolean isSigned(int a) throws SQLException { return numeric(a); }
  public boolean isCaseSensitive(int a) throws SQLException { return column(a).getSqlType() == Types.VARCHAR; }
  /**
   * A required column reports no nulls; every other column reports nullable.
   */
  public int isNullable(int a) throws SQLException { return column(a).isRequired() ? columnNoNulls : columnNullable; }
  /**
   * Fixed answers after the index check; read-only and not writable match the read-only result
   * set.
   */
  public boolean isAutoIncrement(int a) throws SQLException { column(a); return false; }
  public boolean isSearchable(int a) throws SQLException { column(a); return true; }
  public boolean isCurrency(int a) throws SQLException { column(a); return false; }
  public boolean isReadOnly(int a) throws SQLException { column(a); return true; }
  public boolean isWritable(int a) throws SQLException { column(a); return false; }
  public boolean isDefinitelyWritable(int a) throws SQLException { column(a); return false; }
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }

}
