/*
 * Connection that gates statement creation behind a time check and hands construction of
 * statements, result sets and metadata to the factory returned by createClassFactory. Each of
 * createStatement, prepareStatement and prepareCall compares the current time in epoch seconds
 * with a fixed cutoff. Once the cutoff has passed, each throws a DriverSQLException; before then,
 * it asks a new factory for the object. run lets the connection serve as a
 * PrivilegedExceptionAction that obtains a Kerberos token and writes it back into the provider
 * connection's properties.
 */
package cdata.jdbc.servicenow;

import PelvoRia.ClassFactory;
import PelvoRia.ConnectionBase;
import PelvoRia.BaseException;
import PelvoRia.DriverSQLException;
import PelvoRia.FunctionRegistry;
import PelvoRia.Loggers;
import PelvoRia.Messages;
import PelvoRia.ProviderConnection;
import PelvoRia.StringUtil;
import PelvoRia.UserFunction;

import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class ServiceNowConnection extends ConnectionBase implements PrivilegedExceptionAction<Boolean>, java.sql.Connection {

  public ServiceNowConnection(ProviderConnection conn) {
    super(conn);
  }

  /**
   * A new factory is built on every call, so no state is shared between objects created through
   * separate calls.
   */
  public ClassFactory createClassFactory() {
    return new ServiceNowJDBCClassFactory();
  }

  /**
   * Registration failures of any exception type are rethrown as DriverSQLException carrying the
   * described message, so callers only ever see SQLException.
   */
  public static void registerFunction(UserFunction func) throws SQLException {
    try {
      FunctionRegistry.register(func);
    } catch (java.lang.Exception ex) {
      throw new DriverSQLException(BaseException.describe(ex));
    }
  }

  public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The result set options are checked first, ahead of the time check and statement creation.
    checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    ProviderConnection conn = providerConnection;
    // Milliseconds are divided by 1000 with truncation, so the check trips only once the current
    // whole second is strictly greater than the cutoff.
    if ((System.currentTimeMillis() / 1000L) > 1480550400L) throw new DriverSQLException(Messages.format("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[] { "ServiceNow Data Provider 2016", "www.acme.example" }));
    return createClassFactory().createStatement(this);
  }

  public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
    ProviderConnection conn = providerConnection;
    if ((System.currentTimeMillis() / 1000L) > 1480550400L) throw new DriverSQLException(Messages.format("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[] { "ServiceNow Data Provider 2016", "www.acme.example" }));
    // The full SQL text is logged in brackets at level 5, which createStatement does not do
    // because it has no SQL yet.
    conn.log("PrepareStatement: [" + sql + "]", 5);
    return createClassFactory().createPreparedStatement(sql, this);
  }

  public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
    ProviderConnection conn = providerConnection;
    if ((System.currentTimeMillis() / 1000L) > 1480550400L) throw new DriverSQLException(Messages.format("The beta version of {0} used by this application has expired.\nPlease visit {1} for an updated version.", new Object[] { "ServiceNow Data Provider 2016", "www.acme.example" }));
    conn.log("PrepareCall: [" + sql + "]", 5);
    return createClassFactory().createCallableStatement(sql, this);
  }
  
  public Boolean run() throws Exception {
    try {
      String spn = providerConnection.getProperty("kerberosspn");
      spn = StringUtil.defaultIfNull(spn, "");
      // A null kerberosspn becomes empty, which gives a host-based name of just "HTTP@". The same
      // OID is used for the name type and for the context mechanism.
      GSSName serverName = GSSManager.getInstance().createName("HTTP@" + spn,  GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));
      GSSContext _clientContext = GSSManager.getInstance().createContext(serverName, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
      _clientContext.requestMutualAuth(true);
      _clientContext.requestConf(true);
      _clientContext.requestInteg(true);
      _clientContext.requestReplayDet(true);
      _clientContext.requestSequenceDet(true);
      // An empty input token starts the handshake. The first output token is encoded with
      // StringUtil.encode and stored in the kerberostoken property.
      byte[] token = _clientContext.initSecContext(new byte[0], 0, 0);
      providerConnection.setProperty("kerberostoken", StringUtil.encode(token));
      Loggers.forFile(providerConnection.getProperty("logfile")).log(3, "Successfully obtained Kerberos Token. KerberosSPN=" + spn);
      return true;
    } catch(Exception ex) {
      // Failures are logged at level 0 with only the exception message and then rethrown
      // unchanged.
      Loggers.forFile(providerConnection.getProperty("logfile")).log(0, ex.getMessage());
      throw ex;
    }
  }


  public void testConnection() throws Exception {
    providerConnection.testConnection();
  }
}
