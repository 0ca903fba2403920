/*
 * Answers JDBC metadata questions for a ConnectionBase. Fixed facts are returned inline.
 * getTables, getColumns and getPrimaryKeys run SQL on sys_tables and sys_tablecolumns through the
 * connection's own prepared statements, filter the rows in memory with like, and turn Object[]
 * rows into a ResultSet through result and the connection's class factory. getCatalogs, getSchemas
 * and getTableTypes reduce getTables with distinct. Nothing is cached: each call queries again.
 */
package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;
import java.util.*;
import java.util.regex.Pattern;

/**
 * The JDBC description of the driver and its connection. The driver names the product and its
 * versions; tables, columns and keys come from the system tables sys_tables and sys_tablecolumns;
 * what the service lacks (transactions, updatable results, the other catalog queries) answers as
 * JDBC lets a driver answer for a feature it lacks.
 */
public class DatabaseMetaDataBase implements DatabaseMetaData {
  protected final ConnectionBase connection;

  public DatabaseMetaDataBase(ConnectionBase c) {
    connection = c;
  }

  public Connection getConnection() throws SQLException { return connection; }
  public String getURL() throws SQLException { return connection.getUrl(); }
  /**
   * Read from the provider's "Username" property each time.
   */
  public String getUserName() throws SQLException { return connection.providerConnection.getProperty("Username"); }
  /**
   * Follows the connection, so it changes with setReadOnly.
   */
  public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
  /**
   * A fixed product name, with an empty product version string.
   */
  public String getDatabaseProductName() throws SQLException { return "ServiceNow"; }
  public String getDatabaseProductVersion() throws SQLException { return ""; }
  public String getDriverName() throws SQLException { return getDatabaseProductName(); }
  /**
   * Built from the two values below, both 0, so it reads "0.0".
   */
  public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
  public int getDriverMajorVersion() { return 0; }
  public int getDriverMinorVersion() { return 0; }
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 1; }
  /**
   * Identifiers are quoted with double quotes. The search escape is the backslash that like below
   * treats as "take the next character as it is".
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  /**
   * These empty strings advertise no extra keywords or functions.
   */
  public String getSQLKeywords() throws SQLException { return ""; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public String getStringFunctions() throws SQLException { return ""; }
  public String getSystemFunctions() throws SQLException { return ""; }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  /**
   * These match ConnectionBase: TRANSACTION_NONE is the only isolation level, as
   * setTransactionIsolation there enforces.
   */
  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
  public boolean supportsTransactionIsolationLevel(int a) throws SQLException { return a == Connection.TRANSACTION_NONE; }
  /**
   * Agrees with ConnectionBase.checkResultSetOptions. For example,
   * supportsResultSetConcurrency(TYPE_SCROLL_INSENSITIVE, CONCUR_UPDATABLE) gives false, while
   * TYPE_FORWARD_ONLY with CONCUR_READ_ONLY gives true.
   */
  public boolean supportsResultSetType(int a) throws SQLException { return a != ResultSet.TYPE_SCROLL_SENSITIVE; }
  public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { return supportsResultSetType(a) && b == ResultSet.CONCUR_READ_ONLY; }
  /**
   * The only holdability, the same one ConnectionBase.getHoldability always reports.
   */
  public boolean supportsResultSetHoldability(int a) throws SQLException { return a == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  /**
   * Says SQLState codes follow the SQL convention, not the X/Open one.
   */
  public int getSQLStateType() throws SQLException { return sqlStateSQL; }
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  /**
   * Features answered yes; the block that starts at allProceduresAreCallable answers no.
   */
  public boolean supportsStoredProcedures() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  /**
   * Unwraps only to a type this object already is; anything else is unsupported.
   */
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
  /**
   * From here on, most yes-or-no questions answer false.
   */
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean deletesAreDetected(int a) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  /**
   * Catalog queries with no system table behind them throw the unsupported exception.
   */
  public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
  /**
   * Column 1 (catalog) of all tables, each distinct value once, in first-seen order.
   */
  public ResultSet getCatalogs() throws SQLException { return distinct(getTables(null, null, null, null), "TABLE_CAT", 1); }
  public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
  public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  /**
   * Tables are matched on catalog, schema pattern and table pattern. Then one sys_tablecolumns
   * query runs per table, and d filters column names with like.
   */
  public ResultSet getColumns(String a, String b, String c, String d) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    ResultSet tables = getTables(a, b, c, null);
    while (tables.next()) {
      ResultSet rs = query("SELECT * FROM sys_tablecolumns WHERE TableName = ?", tables.getString(3));
      // i grows for every column row, even skipped ones, because continue still runs i++.
      // ORDINAL_POSITION is therefore the column's place in its table: with columns a, b, c and
      // pattern "c", the single row gets 3.
      for (int i = 1; rs.next(); i++) {
        if (!like(d, rs.getString("ColumnName"))) continue;
        // The column's type comes from SystemDataType. A one-column result metadata is then built
        // only to read precision and scale at index 1.
        ColumnInfo ci = new ColumnInfo(rs.getString("ColumnName"), null, rs.getString("SystemDataType"), tables.getString(3));
        ResultSetMetaData md = connection.createClassFactory().createResultSetMetaData(connection, new ColumnInfo[] { ci }, null);
        Object n = rs.getObject("IsNullable");
        // A null IsNullable means unknown, true means nullable, false means no nulls. The value
        // must be a Boolean for the cast.
        int nullable = n == null ? columnNullableUnknown : (Boolean) n ? columnNullable : columnNoNulls;
        // The fixed slots: BUFFER_LENGTH null, NUM_PREC_RADIX 10, COLUMN_DEF and the SQL type
        // slots null, IS_AUTOINCREMENT "NO", IS_GENERATEDCOLUMN empty. IS_NULLABLE indexes
        // {"NO","YES",""} by the JDBC values columnNoNulls 0, columnNullable 1 and
        // columnNullableUnknown 2.
        rows.add(new Object[] { tables.getString(1), tables.getString(2), ci.getTableName(), ci.getName(), ci.getSqlType(), ci.getTypeName(), md.getPrecision(1), null,
            md.getScale(1), 10, nullable, rs.getString("Description"), null, null, null, null, i, new String[] { "NO", "YES", "" }[nullable], null, null, null, null, "NO", "" });
      }
    }
    // The 24 standard getColumns columns, in order. A ":int" suffix makes a column integer; the
    // rest are text.
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:int,TYPE_NAME,COLUMN_SIZE:int,BUFFER_LENGTH:int,DECIMAL_DIGITS:int,NUM_PREC_RADIX:int,NULLABLE:int,REMARKS,"
        + "COLUMN_DEF,SQL_DATA_TYPE:int,SQL_DATETIME_SUB:int,CHAR_OCTET_LENGTH:int,ORDINAL_POSITION:int,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:int,"
        + "IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
  }
  public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
  /**
   * Database versions are reported as 0.0.
   */
  public int getDatabaseMajorVersion() throws SQLException { return 0; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw unsupported(); }
  /**
   * All size limits are 0, which JDBC reads as no limit or a limit that is not known.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
  /**
   * For each matched table, the columns with IsKey true, one row each.
   */
  public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    ResultSet tables = getTables(a, b, c, null);
    while (tables.next()) {
      // The Boolean true is bound through setObject as the second parameter.
      ResultSet rs = query("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = ? AND IsKey = ?", tables.getString(3), true);
      // KEY_SEQ restarts at 1 for each table and follows the order the system table returns.
      // PK_NAME is always null.
      for (int i = 1; rs.next(); i++) rows.add(new Object[] { tables.getString(1), tables.getString(2), tables.getString(3), rs.getString(1), i, null });
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:int,PK_NAME", rows);
  }
  public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  /**
   * Null filters: every schema.
   */
  public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
  /**
   * Takes column 2 and then column 1, so each row is a distinct (schema, catalog) pair under the
   * JDBC names TABLE_SCHEM and TABLE_CATALOG.
   */
  public ResultSet getSchemas(String a, String b) throws SQLException { return distinct(getTables(a, b, null, null), "TABLE_SCHEM,TABLE_CATALOG", 2, 1); }
  public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
  /**
   * Column 4 of all tables, each type once.
   */
  public ResultSet getTableTypes() throws SQLException { return distinct(getTables(null, null, null, null), "TABLE_TYPE", 4); }
  /**
   * Reads all of sys_tables on every call and filters in memory.
   */
  public ResultSet getTables(String a, String b, String c, String[] d) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    ResultSet rs = query("SELECT * FROM sys_tables");
    while (rs.next()) {
      String[] t = { rs.getString("CatalogName"), rs.getString("SchemaName"), rs.getString("TableName"), rs.getString("Type") };
      // The catalog must match exactly, with case, and is not a pattern. Schema and table names go
      // through like, and types must be listed in d; a null argument means no filter. For example,
      // getTables(null, null, "inc%", new String[] { "TABLE" }) keeps tables whose name starts
      // with "inc" in any case and whose type is exactly "TABLE".
      if ((a == null || a.equals(t[0])) && like(b, t[1]) && like(c, t[2]) && (d == null || Arrays.asList(d).contains(t[3])))
        rows.add(new Object[] { t[0], t[1], t[2], t[3], null, null, null, null, null, null });
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
  }
  public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
  public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
  public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
  public boolean insertsAreDetected(int a) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  /**
   * Null ordering is left unstated: every answer is false.
   */
  public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int a) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int a) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int a) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int a) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int a) throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int a) throws SQLException { return false; }
  /**
   * No identifier case rule is claimed, for plain or quoted names.
   */
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  /**
   * No SQL grammar level is claimed.
   */
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int a, int b) throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsGroupByUnrelated() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  /**
   * Subquery, union and correlation questions all answer false.
   */
  public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return false; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean updatesAreDetected(int a) throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }

  /** Runs a query on a system table through a statement of the connection, behind its checks. */
  private ResultSet query(String sql, Object... params) throws SQLException {
    // Parameters are bound by position from 1 with setObject, in the order given.
    PreparedStatement p = connection.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
    return p.executeQuery();
  }

  /** A result of the rows under the columns named (a ":type" suffix gives a column's type; text otherwise). */
  private ResultSet result(String columns, List<Object[]> rows) throws SQLException {
    // "KEY_SEQ:int" becomes column KEY_SEQ of type int, and "PK_NAME" becomes a string column. No
    // table name is set on these columns.
    String[] names = columns.split(",");
    ColumnInfo[] cols = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      String[] n = names[i].split(":");
      cols[i] = new ColumnInfo(n[0], null, n.length > 1 ? n[1] : "string", null);
    }
    // The rows are wrapped in ResultData with the column descriptions and handed to the class
    // factory for a ResultSet tied to the connection.
    return connection.createClassFactory().createResultSet(new ResultData(cols, rows), connection);
  }

  /** The distinct values of the given result columns, as a result under the columns named. */
  private ResultSet distinct(ResultSet rs, String columns, int... from) throws SQLException {
    // Arrays.asList gives lists that compare by their elements, which Object[] does not. The
    // LinkedHashSet then drops repeated rows and keeps them in first-seen order.
    Set<List<Object>> seen = new LinkedHashSet<List<Object>>();
    while (rs.next()) {
      Object[] row = new Object[from.length];
      // Values are read with getString, so the distinct result holds text.
      for (int i = 0; i < from.length; i++) row[i] = rs.getString(from[i]);
      seen.add(Arrays.asList(row));
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (List<Object> row : seen) rows.add(row.toArray());
    return result(columns, rows);
  }

  /** Whether a name matches a pattern: % any run, _ any one character, \ takes the next one as it is; null matches all. */
  private static boolean like(String pattern, String name) {
    // A null pattern accepts every name, even a null one.
    if (pattern == null) return true;
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);
      // A backslash makes the next character literal, and a backslash at the very end stays a
      // literal backslash. For example, "sys\_%" matches "sys_user" but not "sysuser".
      if (ch == '\\' && i + 1 < pattern.length()) re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      else re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    }
    // The whole name must match, without regard to case; a null name matches no pattern.
    return name != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
  }
}
