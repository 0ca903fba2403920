/*
 * DataSource that builds every connection through a fresh ServiceNowDriver, using the connection
 * string captured at construction. The constructor loads the named driver class first. If loading
 * fails, the string is not stored and a RuntimeException wraps the cause. The log writer is only
 * held, and login timeout and parent logger are fixed stubs.
 */
package cdata.jdbc.servicenow;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class ServiceNowDataSource implements DataSource {
	private java.io.PrintWriter logWriter;
	private String connectionString;
	
	public ServiceNowDataSource(String driverClass, String connectionString) {
		try {
			// Class.forName initialises the named class, so its static setup runs before any
			// connection is requested.
			Class.forName(driverClass);
			this.connectionString = connectionString;
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		
	}
	
	public Connection getConnection() throws SQLException {
		return new ServiceNowDriver().connect(connectionString);
	}
	/**
	 * Credentials are sent as Username and Password properties alongside the stored connection
	 * string. A null username or password makes Properties.setProperty throw NullPointerException.
	 */
	public Connection getConnection(String username,
			String password) throws SQLException {
		java.util.Properties credentials = new java.util.Properties();
		credentials.setProperty("Username", username);
		credentials.setProperty("Password", password);
		return new ServiceNowDriver().connect(connectionString, credentials);
	}
	public java.io.PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}
	public int getLoginTimeout() throws SQLException {
		return 0;
	}
	public void setLogWriter(java.io.PrintWriter logWriter) throws SQLException {
		this.logWriter = logWriter;
	}
	public void setLoginTimeout(int loginTimeout) throws SQLException {
		
	}
	
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object already is are accepted; anything else is reported as
		// unsupported.
		if (!iface.isInstance(this)) throw PelvoRia.DriverSQLException.unsupported();
		return (T)this;
	}
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}
}
