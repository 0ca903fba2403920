/*
 * Plain statement type for this driver; construction and all behavior come from StatementBase.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ConnectionBase;
import PelvoRia.StatementBase;

import java.sql.SQLException;
import java.sql.Statement;

public class ServiceNowStatement extends StatementBase implements Statement {
	public ServiceNowStatement(ConnectionBase c) throws SQLException { super(c); }
}
