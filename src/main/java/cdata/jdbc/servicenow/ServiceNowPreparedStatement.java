/*
 * Prepared statement type for this driver, created by the class factory with the SQL text and
 * connection, which the base class handles entirely.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ConnectionBase;
import PelvoRia.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ServiceNowPreparedStatement extends PreparedStatementBase implements PreparedStatement {
  public ServiceNowPreparedStatement(String sql, ConnectionBase conn) throws SQLException { super(sql, conn); }
}
