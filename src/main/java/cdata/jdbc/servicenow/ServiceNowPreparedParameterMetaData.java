/*
 * Parameter metadata for prepared statements; the int passed in is handed unchanged to
 * PreparedParameterMetaDataBase.
 */
package cdata.jdbc.servicenow;

import PelvoRia.PreparedParameterMetaDataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ServiceNowPreparedParameterMetaData extends PreparedParameterMetaDataBase implements ParameterMetaData {
	public ServiceNowPreparedParameterMetaData(int p) throws SQLException { super(p); }
}
