/*
 * Serves the rows of one in-memory ResultData through the JDBC ResultSet interface. A single
 * 0-based cursor over the shared row list drives every getter. Each read goes through value(),
 * which checks the closed flag, the cursor and the column index, turns an empty value of a
 * non-VARCHAR column into null and records wasNull. Numeric getters then parse through number(),
 * and date and time getters through timestamp(). Name-based getters resolve the column with
 * findColumn and delegate to the index-based ones, while data changes, streams and lobs throw the
 * unsupported() exception.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.math.BigDecimal;
import java.sql.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A JDBC result set over the rows of a result, held in memory: it scrolls, and it is read-only.
 * Values are converted to the type asked for; an empty value of a non-text column reads as null.
 */
public abstract class ResultSetBase implements ResultSet {
  /**
   * Its columns give the valid index range 1..length and each column's SQL type, which value() and
   * getObject use to choose conversions.
   */
  protected ResultData resultData;
  protected ConnectionBase connection;
  /**
   * The same list object that ResultData.getRows() returns, not a copy, so the cursor bounds
   * follow that list's current size.
   */
  private final List<Object[]> rows;
  /**
   * 0-based cursor where -1 is before the first row and rows.size() is after the last; every
   * navigation method keeps it within -1..rows.size(), which getRow and the is* checks rely on.
   */
  private int row = -1;
  /**
   * Set only by value(), so it describes the most recent read that passed value()'s checks; a
   * getter that throws leaves the previous answer in place.
   */
  private boolean wasNull;
  /**
   * Only value() reads this flag, so after close() the getters throw while cursor movement still
   * works.
   */
  private boolean closed;
  /**
   * Stored and returned as given; nothing in this class reads it to limit rows.
   */
  private int fetchSize;

  /**
   * data must not be null, because its row list is taken at once; the connection is only stored.
   */
  public ResultSetBase(ResultData data, ConnectionBase c) throws SQLException {
    resultData = data;
    connection = c;
    rows = data.getRows();
  }

  /**
   * Checks run in the order closed, cursor, column, so on a closed set the closed message wins
   * over a bad index. A row array shorter than the column list reads null for the missing tail: a
   * 2-value row read at column 3 of 3 gives null. An empty string stays empty only in a VARCHAR
   * column; in an INTEGER column it reads as null, so getInt returns 0 with wasNull true.
   */
  private Object value(int column) throws SQLException {
    if (closed) throw new DriverSQLException("The result set is closed.");
    if (row < 0 || row >= rows.size()) throw new DriverSQLException("The cursor is not on a row.");
    Object[] values = rows.get(row);
    if (column < 1 || column > resultData.getColumns().length) throw new DriverSQLException(Messages.format("Invalid column index: {0}.", column));
    Object v = column <= values.length ? values[column - 1] : null;
    if ("".equals(v) && resultData.getColumns()[column - 1].getSqlType() != Types.VARCHAR) v = null;
    wasNull = v == null;
    return v;
  }

  /**
   * Null gives ZERO, so primitive getters return 0 and callers must check wasNull; a Boolean gives
   * 1 or 0; anything else is parsed from its trimmed text. For example " 12.50 " becomes 12.50,
   * and getInt then yields 12 because intValue drops the fraction. Text BigDecimal cannot parse,
   * such as "abc", raises a DriverSQLException naming the value.
   */
  private BigDecimal number(int column) throws SQLException {
    Object v = value(column);
    if (v == null) return BigDecimal.ZERO;
    if (v instanceof Boolean) return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException ex) {
      throw new DriverSQLException(Messages.format("Cannot convert '{0}' to a number.", v));
    }
  }

  /**
   * A Timestamp passes through and any java.util.Date, including java.sql.Date and Time, is
   * rebuilt from its milliseconds. Text has every 'T' turned into a space, so yyyy-mm-ddThh:mm:ss
   * parses. A 10-character date-only text gets midnight appended, and an 8-character hh:mm:ss text
   * is placed on the epoch day. Other text goes to Timestamp.valueOf as is and throws a
   * DriverSQLException unless it fits that format.
   */
  private Timestamp timestamp(int column) throws SQLException {
    Object v = value(column);
    if (v == null || v instanceof Timestamp) return (Timestamp) v;
    if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
    String s = v.toString().trim().replace('T', ' ');
    if (s.length() == 10) s += " 00:00:00";
    else if (s.length() == 8) s = "1970-01-01 " + s;
    try {
      return Timestamp.valueOf(s);
    } catch (IllegalArgumentException ex) {
      throw new DriverSQLException(Messages.format("Cannot convert '{0}' to a date and time.", v));
    }
  }

  /**
   * Moving past the end stops at rows.size(), so repeated calls keep returning false: with 3 rows
   * the cursor goes 0, 1, 2 (true), then 3 (false) and stays there.
   */
  public boolean next() throws SQLException { if (row < rows.size()) row++; return row < rows.size(); }
  /**
   * Stops at -1, so previous() from the first row returns false and leaves the cursor before the
   * first row.
   */
  public boolean previous() throws SQLException { if (row >= 0) row--; return row >= 0; }
  /**
   * On an empty result absolute(1) sets the cursor to 0, which equals rows.size(), and returns
   * false.
   */
  public boolean first() throws SQLException { return absolute(1); }
  public boolean last() throws SQLException { return absolute(-1); }
  public void beforeFirst() throws SQLException { row = -1; }
  public void afterLast() throws SQLException { row = rows.size(); }
  /**
   * A positive a is 1-based from the start and clamped to rows.size(); 0 moves before the first
   * row; a negative a counts from the end and clamps at -1. With 3 rows, absolute(2) sets row 1,
   * absolute(9) sets 3 (after last, false), absolute(-1) sets 2 and absolute(-5) sets -1.
   */
  public boolean absolute(int a) throws SQLException { row = a >= 0 ? Math.min(a - 1, rows.size()) : Math.max(rows.size() + a, -1); return row >= 0 && row < rows.size(); }
  /**
   * Converts to a 1-based absolute position: on row 0 (position 1), relative(2) calls absolute(3).
   * The floor of 0 is needed because absolute treats negatives as counting from the end;
   * relative(-5) from position 2 becomes absolute(0), before the first row, rather than a row near
   * the end.
   */
  public boolean relative(int a) throws SQLException { return absolute(Math.max(row + 1 + a, 0)); }
  /**
   * The !rows.isEmpty() guards make this and the next three checks false for an empty result.
   */
  public boolean isBeforeFirst() throws SQLException { return row < 0 && !rows.isEmpty(); }
  public boolean isAfterLast() throws SQLException { return row >= rows.size() && !rows.isEmpty(); }
  public boolean isFirst() throws SQLException { return row == 0 && !rows.isEmpty(); }
  public boolean isLast() throws SQLException { return row == rows.size() - 1 && !rows.isEmpty(); }
  /**
   * 1-based row number, or 0 when the cursor is before the first or after the last row.
   */
  public int getRow() throws SQLException { return row >= 0 && row < rows.size() ? row + 1 : 0; }
  /**
   * Labels are searched before names, both ignoring case, and the first match wins. If column 1
   * has label X and column 2 has name X, then "X" returns 1 and column 2 cannot be found by that
   * name.
   */
  public int findColumn(String a) throws SQLException {
    ColumnInfo[] columns = resultData.getColumns();
    for (int i = 0; i < columns.length; i++) if (columns[i].getLabel().equalsIgnoreCase(a)) return i + 1;
    for (int i = 0; i < columns.length; i++) if (columns[i].getName().equalsIgnoreCase(a)) return i + 1;
    throw new DriverSQLException(Messages.format("Column not found: {0}.", a));
  }
  public boolean wasNull() throws SQLException { return wasNull; }
  /**
   * Returns the raw value's text; a Boolean gives "true" or "false", and an empty VARCHAR value
   * stays "".
   */
  public String getString(int a) throws SQLException { Object v = value(a); return v == null ? null : v.toString(); }
  public String getNString(int a) throws SQLException { return getString(a); }
  /**
   * Numbers are true when not zero, so 0.5 counts as true; text is true only for "true" in any
   * case or "1" after trimming, so "yes" and null both give false.
   */
  public boolean getBoolean(int a) throws SQLException {
    Object v = value(a);
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    return v != null && (v.toString().trim().equalsIgnoreCase("true") || v.toString().trim().equals("1"));
  }
  /**
   * Narrowing follows BigDecimal: the fraction is dropped and only the low-order bits are kept for
   * byte, short, int and long, so 300 read with getByte gives 44.
   */
  public byte getByte(int a) throws SQLException { return number(a).byteValue(); }
  public short getShort(int a) throws SQLException { return number(a).shortValue(); }
  public int getInt(int a) throws SQLException { return number(a).intValue(); }
  public long getLong(int a) throws SQLException { return number(a).longValue(); }
  public float getFloat(int a) throws SQLException { return number(a).floatValue(); }
  public double getDouble(int a) throws SQLException { return number(a).doubleValue(); }
  /**
   * number() yields ZERO for null, so the wasNull flag it leaves behind is what tells a real zero
   * from SQL NULL here.
   */
  public BigDecimal getBigDecimal(int a) throws SQLException { BigDecimal v = number(a); return wasNull ? null : v; }
  /**
   * Rounds half up to b decimal places: 2.345 with b = 2 gives 2.35; a null value stays null.
   */
  public BigDecimal getBigDecimal(int a, int b) throws SQLException { BigDecimal v = getBigDecimal(a); return v == null ? null : v.setScale(b, java.math.RoundingMode.HALF_UP); }
  /**
   * The bytes are the UTF-8 encoding of the value's text.
   */
  public byte[] getBytes(int a) throws SQLException { String v = getString(a); return v == null ? null : v.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
  public Timestamp getTimestamp(int a) throws SQLException { return timestamp(a); }
  /**
   * The Calendar argument is ignored here and in the other Calendar overloads; parsed text is read
   * in the JVM default time zone by Timestamp.valueOf.
   */
  public Timestamp getTimestamp(int a, Calendar b) throws SQLException { return timestamp(a); }
  /**
   * Date and Time are both cut from the timestamp's milliseconds, so neither drops the other part
   * of the underlying instant.
   */
  public Date getDate(int a) throws SQLException { Timestamp t = timestamp(a); return t == null ? null : new Date(t.getTime()); }
  public Date getDate(int a, Calendar b) throws SQLException { return getDate(a); }
  public Time getTime(int a) throws SQLException { Timestamp t = timestamp(a); return t == null ? null : new Time(t.getTime()); }
  public Time getTime(int a, Calendar b) throws SQLException { return getTime(a); }
  /**
   * value() runs first, so a null, or an empty non-text value, returns null before any conversion;
   * the typed getters called after it read the same cell again. INTEGER keeps an Integer as is and
   * converts anything else through getInt. Unlisted types such as VARCHAR yield the String itself
   * or the toString of any other object.
   */
  public Object getObject(int a) throws SQLException {
    Object v = value(a);
    if (v == null) return null;
    switch (resultData.getColumns()[a - 1].getSqlType()) {
      case Types.INTEGER: return v instanceof Integer ? v : getInt(a);
      case Types.BIGINT: return getLong(a);
      case Types.DOUBLE: return getDouble(a);
      case Types.DECIMAL: return getBigDecimal(a);
      case Types.BOOLEAN: return getBoolean(a);
      case Types.TIMESTAMP: return getTimestamp(a);
      case Types.DATE: return getDate(a);
      case Types.TIME: return getTime(a);
      default: return v instanceof String ? v : v.toString();
    }
  }
  /**
   * The type map is ignored.
   */
  public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { return getObject(a); }
  /**
   * Chooses a getter by the target class and falls back to getObject(a) for any other class.
   * wasNull, not v == null, decides the null result, because getInt and similar getters return 0
   * or false for NULL. A result of the wrong class raises a DriverSQLException: Float.class on a
   * DOUBLE column gets a Double from getObject.
   */
  public <T> T getObject(int a, Class<T> b) throws SQLException {
    Object v = b == String.class ? getString(a) : b == Integer.class ? getInt(a) : b == Long.class ? getLong(a) : b == Double.class ? getDouble(a)
        : b == BigDecimal.class ? getBigDecimal(a) : b == Boolean.class ? getBoolean(a) : b == Timestamp.class ? getTimestamp(a)
        : b == Date.class ? getDate(a) : b == Time.class ? getTime(a) : getObject(a);
    if (wasNull) return null;
    if (!b.isInstance(v)) throw new DriverSQLException(Messages.format("Cannot convert the value to {0}.", b.getName()));
    return b.cast(v);
  }
  /**
   * Each name-based getter resolves the column with findColumn, so an unknown name throws before
   * any cursor check, then delegates to the index form with any Calendar or Map argument dropped.
   */
  public String getString(String a) throws SQLException { return getString(findColumn(a)); }
  public String getNString(String a) throws SQLException { return getString(findColumn(a)); }
  public boolean getBoolean(String a) throws SQLException { return getBoolean(findColumn(a)); }
  public byte getByte(String a) throws SQLException { return getByte(findColumn(a)); }
  public short getShort(String a) throws SQLException { return getShort(findColumn(a)); }
  public int getInt(String a) throws SQLException { return getInt(findColumn(a)); }
  public long getLong(String a) throws SQLException { return getLong(findColumn(a)); }
  public float getFloat(String a) throws SQLException { return getFloat(findColumn(a)); }
  public double getDouble(String a) throws SQLException { return getDouble(findColumn(a)); }
  public BigDecimal getBigDecimal(String a) throws SQLException { return getBigDecimal(findColumn(a)); }
  public BigDecimal getBigDecimal(String a, int b) throws SQLException { return getBigDecimal(findColumn(a), b); }
  public byte[] getBytes(String a) throws SQLException { return getBytes(findColumn(a)); }
  public Timestamp getTimestamp(String a) throws SQLException { return getTimestamp(findColumn(a)); }
  public Timestamp getTimestamp(String a, Calendar b) throws SQLException { return getTimestamp(findColumn(a)); }
  public Date getDate(String a) throws SQLException { return getDate(findColumn(a)); }
  public Date getDate(String a, Calendar b) throws SQLException { return getDate(findColumn(a)); }
  public Time getTime(String a) throws SQLException { return getTime(findColumn(a)); }
  public Time getTime(String a, Calendar b) throws SQLException { return getTime(findColumn(a)); }
  public Object getObject(String a) throws SQLException { return getObject(findColumn(a)); }
  public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { return getObject(findColumn(a)); }
  public <T> T getObject(String a, Class<T> b) throws SQLException { return getObject(findColumn(a), b); }
  /**
   * No Statement is linked to this result set.
   */
  public Statement getStatement() throws SQLException { return null; }
  /**
   * Scroll-insensitive and read-only match the fixed in-memory rows and the throwing update
   * methods below.
   */
  public int getType() throws SQLException { return TYPE_SCROLL_INSENSITIVE; }
  public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
  public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
  public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
  /**
   * Direction hints are ignored; the cursor moves only as the navigation methods above define.
   */
  public void setFetchDirection(int a) throws SQLException { }
  public int getFetchSize() throws SQLException { return fetchSize; }
  public void setFetchSize(int a) throws SQLException { fetchSize = a; }
  /**
   * No warnings are ever collected, so there is nothing to clear.
   */
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  /**
   * Closing only sets the flag; the rows stay referenced.
   */
  public void close() throws SQLException { closed = true; }
  public boolean isClosed() throws SQLException { return closed; }
  /**
   * No row can change here, so this and the next two checks always report false.
   */
  public boolean rowUpdated() throws SQLException { return false; }
  public boolean rowInserted() throws SQLException { return false; }
  public boolean rowDeleted() throws SQLException { return false; }
  /**
   * Only this object's own type or its supertypes can be unwrapped; any other class gets the
   * unsupported() exception.
   */
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
  /**
   * From here to the end every method throws the unsupported() exception: row editing, insert
   * rows, cursor names, arrays, lobs, streams, refs, row ids, SQLXML and URLs.
   */
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public Array getArray(String a) throws SQLException { throw unsupported(); }
  public Array getArray(int a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
  public Blob getBlob(String a) throws SQLException { throw unsupported(); }
  public Blob getBlob(int a) throws SQLException { throw unsupported(); }
  public java.io.Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
  public java.io.Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
  public Clob getClob(String a) throws SQLException { throw unsupported(); }
  public Clob getClob(int a) throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public java.io.Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
  public java.io.Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
  public NClob getNClob(String a) throws SQLException { throw unsupported(); }
  public NClob getNClob(int a) throws SQLException { throw unsupported(); }
  public Ref getRef(String a) throws SQLException { throw unsupported(); }
  public Ref getRef(int a) throws SQLException { throw unsupported(); }
  public RowId getRowId(String a) throws SQLException { throw unsupported(); }
  public RowId getRowId(int a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
  public java.net.URL getURL(String a) throws SQLException { throw unsupported(); }
  public java.net.URL getURL(int a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
  public java.io.InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
  public void insertRow() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  /**
   * Every column update, by index or by name, throws, which matches the CONCUR_READ_ONLY that
   * getConcurrency reports.
   */
  public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
  public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int a, java.math.BigDecimal b) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, java.io.InputStream b, int c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, java.io.InputStream b, long c) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, java.io.InputStream b) throws SQLException { throw unsupported(); }
  public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
  public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
  public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
  public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
  public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
  public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
  public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, java.io.Reader b, int c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
  public void updateClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
  public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
  public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
  public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
  public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
  public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
  public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
  public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
  public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
  public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
  public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, java.io.Reader b, long c) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, java.io.Reader b) throws SQLException { throw unsupported(); }
  public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
  public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
  public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
  public void updateNull(String a) throws SQLException { throw unsupported(); }
  public void updateNull(int a) throws SQLException { throw unsupported(); }
  public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
  public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
  public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
  public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
  public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
  /**
   * updateRow throws as well, so this class never writes to the row list.
   */
  public void updateRow() throws SQLException { throw unsupported(); }
  public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
  public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
  public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
  public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
  public void updateString(String a, String b) throws SQLException { throw unsupported(); }
  public void updateString(int a, String b) throws SQLException { throw unsupported(); }
  public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
  public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
}
