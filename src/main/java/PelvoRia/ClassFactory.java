/*
 * Lists what a driver implements so that a connection can build its statements, result sets,
 * database metadata and parameter metadata. Each method takes the connection or the description it
 * needs and may throw SQLException.
 */
package PelvoRia;

import java.sql.SQLException;

/**
 * Makes the JDBC objects of one driver.
 */
public interface ClassFactory {
  java.sql.Statement createStatement(ConnectionBase c) throws SQLException;

  java.sql.PreparedStatement createPreparedStatement(String sql, ConnectionBase c) throws SQLException;

  java.sql.ResultSet createResultSet(ResultData r, ConnectionBase c) throws SQLException;

  java.sql.CallableStatement createCallableStatement(String sql, ConnectionBase c) throws SQLException;

  java.sql.DatabaseMetaData createDatabaseMetaData(ConnectionBase c) throws SQLException;

  java.sql.ResultSetMetaData createResultSetMetaData(ConnectionBase c, ColumnInfo[] cols, ResultDescriptor rd) throws SQLException;

  java.sql.ParameterMetaData createPreparedParameterMetaData(int parameterCount) throws SQLException;

  /**
   * Takes the description of the procedure, whose inputs give the parameter count and types.
   */
  java.sql.ParameterMetaData createCallableParameterMetaData(ProcedureInfo p) throws SQLException;
}
