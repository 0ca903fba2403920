/*
 * Callable statement type for this driver; the SQL text and owning connection go straight to the
 * base class, which does all the work.
 */
package cdata.jdbc.servicenow;

import PelvoRia.CallableStatementBase;
import PelvoRia.ConnectionBase;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class ServiceNowCallableStatement extends CallableStatementBase implements CallableStatement {
	public ServiceNowCallableStatement(String sql, ConnectionBase conn) throws SQLException { super(sql, conn); }
}
