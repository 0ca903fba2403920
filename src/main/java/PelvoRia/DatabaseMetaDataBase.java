package PelvoRia;

import static PelvoRia.DriverSQLException.unsupported;

import java.sql.*;

/**
 * The JDBC description of the driver and its connection. The driver names the product and its
 * versions; what the service lacks (transactions, updatable results, catalog queries) answers as
 * JDBC lets a driver answer for a feature it lacks.
 */
public class DatabaseMetaDataBase implements DatabaseMetaData {
  protected final ConnectionBase connection;

  public DatabaseMetaDataBase(ConnectionBase c) {
    connection = c;
  }

  public Connection getConnection() throws SQLException { return connection; }
  public String getURL() throws SQLException { return connection.getUrl(); }
  public String getUserName() throws SQLException { return connection.providerConnection.getProperty("Username"); }
  public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
  public String getDatabaseProductName() throws SQLException { return "ServiceNow"; }
  public String getDatabaseProductVersion() throws SQLException { return ""; }
  public String getDriverName() throws SQLException { return getDatabaseProductName(); }
  public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
  public int getDriverMajorVersion() { return 0; }
  public int getDriverMinorVersion() { return 0; }
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 1; }
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getSQLKeywords() throws SQLException { return ""; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public String getStringFunctions() throws SQLException { return ""; }
  public String getSystemFunctions() throws SQLException { return ""; }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
  public boolean supportsTransactionIsolationLevel(int a) throws SQLException { return a == Connection.TRANSACTION_NONE; }
  public boolean supportsResultSetType(int a) throws SQLException { return a != ResultSet.TYPE_SCROLL_SENSITIVE; }
  public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { return supportsResultSetType(a) && b == ResultSet.CONCUR_READ_ONLY; }
  public boolean supportsResultSetHoldability(int a) throws SQLException { return a == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getSQLStateType() throws SQLException { return sqlStateSQL; }
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public boolean supportsStoredProcedures() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public <T> T unwrap(Class<T> a) throws SQLException { if (a.isInstance(this)) return a.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return a.isInstance(this); }
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean deletesAreDetected(int a) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
  public ResultSet getCatalogs() throws SQLException { throw unsupported(); }
  public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
  public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
  public int getDatabaseMajorVersion() throws SQLException { return 0; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw unsupported(); }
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
  public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
  public ResultSet getSchemas() throws SQLException { throw unsupported(); }
  public ResultSet getSchemas(String a, String b) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
  public ResultSet getTableTypes() throws SQLException { throw unsupported(); }
  public ResultSet getTables(String a, String b, String c, String[] d) throws SQLException { throw unsupported(); }
  public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
  public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
  public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
  public boolean insertsAreDetected(int a) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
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
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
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
}
