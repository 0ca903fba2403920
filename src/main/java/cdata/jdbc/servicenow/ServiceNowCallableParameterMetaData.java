/*
 * Exposes parameter metadata for a stored procedure call; the constructor hands the ProcedureInfo
 * to the base class, which supplies all behavior.
 */
package cdata.jdbc.servicenow;

import PelvoRia.CallableParameterMetaDataBase;
import PelvoRia.ProcedureInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ServiceNowCallableParameterMetaData extends CallableParameterMetaDataBase implements ParameterMetaData {
	public ServiceNowCallableParameterMetaData(ProcedureInfo p) throws SQLException { super(p); }
}
