/*
 * Maps every JDBC object the base layer asks for to this driver's concrete subclass, passing the
 * arguments through unchanged. ServiceNowConnection.createClassFactory returns this factory, and
 * ServiceNowResultSet calls it to build its metadata. A new driver-specific subclass is therefore
 * wired in by returning it here.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ClassFactory;
import PelvoRia.ColumnInfo;
import PelvoRia.ConnectionBase;
import PelvoRia.ProcedureInfo;
import PelvoRia.ResultData;
import PelvoRia.ResultDescriptor;

import java.sql.SQLException;

public class ServiceNowJDBCClassFactory implements ClassFactory {
	public java.sql.Statement createStatement(ConnectionBase c) throws SQLException { return new ServiceNowStatement(c); }
	public java.sql.PreparedStatement createPreparedStatement(String sql, ConnectionBase c) throws SQLException { return new ServiceNowPreparedStatement(sql, c); }
	/**
	 * Result sets receive the ResultData batch and the connection, and later call back into a
	 * factory for their metadata.
	 */
	public java.sql.ResultSet createResultSet(ResultData r, ConnectionBase c) throws SQLException { return new ServiceNowResultSet(r, c); }
	public java.sql.CallableStatement createCallableStatement(String sql, ConnectionBase c) throws SQLException { return new ServiceNowCallableStatement(sql, c); }
	public java.sql.DatabaseMetaData createDatabaseMetaData(ConnectionBase c) throws SQLException { return new ServiceNowDatabaseMetaData(c); }
	public java.sql.ResultSetMetaData createResultSetMetaData(ConnectionBase c, ColumnInfo[] cols, ResultDescriptor rd) throws SQLException { return new ServiceNowResultSetMetaData(c, cols, rd); }
	public java.sql.ParameterMetaData createPreparedParameterMetaData(int p) throws SQLException { return new ServiceNowPreparedParameterMetaData(p); }
	public java.sql.ParameterMetaData createCallableParameterMetaData(ProcedureInfo p) throws SQLException { return new ServiceNowCallableParameterMetaData(p); }
}
