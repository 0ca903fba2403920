/*
 * Database metadata that reports fixed product and driver version values and leaves every other
 * answer to DatabaseMetaDataBase.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ConnectionBase;
import PelvoRia.DatabaseMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ServiceNowDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {
	public ServiceNowDatabaseMetaData(ConnectionBase c) { super(c); }
  
  public java.lang.String getDatabaseProductName() throws SQLException { return "Acme JDBC Driver for ServiceNow 2016"; }
  public java.lang.String getDatabaseProductVersion() throws SQLException { return "16.0.6089"; }
  /**
   * The major and minor numbers match the "16.0" string returned by getDriverVersion.
   */
  public int getDriverMajorVersion() { return 16; }
  public int getDriverMinorVersion() { return 0; }
  public java.lang.String getDriverVersion() throws SQLException { return "16.0"; }
}
