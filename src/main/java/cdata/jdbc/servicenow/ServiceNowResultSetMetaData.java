/*
 * Result set metadata for this driver; the connection, the columns and the descriptor (which may
 * be null) pass straight to the base class.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ColumnInfo;
import PelvoRia.ConnectionBase;
import PelvoRia.ResultDescriptor;
import PelvoRia.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ServiceNowResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
	ServiceNowResultSetMetaData(ConnectionBase c, ColumnInfo[] cols, ResultDescriptor particularity) throws SQLException { super(c, cols, particularity); }
}
