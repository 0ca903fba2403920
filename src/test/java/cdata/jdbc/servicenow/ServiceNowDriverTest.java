/*
 * Checks the ServiceNow JDBC driver from outside: its command-line entry point with captured
 * console, the license installer, connections through DriverManager and a DataSource, property
 * discovery, metadata, statement creation, user function registration and connection string
 * parsing. Tests that must log in start a ServiceNowStandIn HTTP server on a free port and stop it
 * in a finally block, so the port is released even when an assertion fails.
 */
package cdata.jdbc.servicenow;

import static org.junit.Assert.*;

import PelvoRia.ConnectionStringParser;
import PelvoRia.LicenseBase;
import PelvoRia.LookupException;
import PelvoRia.UserFunction;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.*;
import java.util.Properties;
import org.junit.Test;
import standin.ServiceNowStandIn;

public class ServiceNowDriverTest {
  /**
   * Shared by the tests that need no server; the unknown-host case builds its URL from it by
   * replacing dev1.
   */
  static final String URL = "jdbc:servicenow:Instance=dev1;OAuthAccessToken=tok;Readonly=true";

  /**
   * Swaps System.out and System.in for the whole JVM while main runs, then restores them in
   * finally, so the console comes back even if main throws; whatever main printed is returned as
   * one string.
   */
  static String main(String input, String... args) {
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    try {
      ServiceNowDriverMain.main(args);
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    return buffer.toString();
  }

  @Test
  public void commandLinePrintsVersionBuildNodeIdAndHelp() {
    assertTrue(main("", "-version").contains("(Build: 16.0.6089.0)"));
    // The build option prints only the build number, so trimming the newline leaves exactly it.
    assertEquals("6089", main("", "-build").trim());
    String node = main("", "-nodeid").trim();
    assertEquals(LicenseBase.LIC_GETNODEID(), node);
    // The node id is four groups of four uppercase hex digits joined by dashes.
    assertTrue(node.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
    // An unknown option prints its name and then the usage text with the option list and the
    // connection properties.
    String help = main("", "-bogus");
    assertTrue(help.contains("Unknown option: bogus"));
    assertTrue(help.contains("Acme JDBC Driver For ServiceNow 2016"));
    assertTrue(help.contains("-license"));
    assertTrue(help.contains("Instance               The ServiceNow instance to retrieve tables from."));
  }

  @Test
  public void licenseInstallerRefusesKeysAndReportsTheFailedDownload() {
    // The stdin lines give a name, an email address, a product key and a closing blank line, read
    // in that order.
    String refused = main("Jane\njane@example.org\nABCDE-FGHIJ-KLMNO\n\n", "-license");
    assertTrue(refused, refused.contains("Invalid product key [code: B nodeid: " + LicenseBase.LIC_GETNODEID() + "]"));
    // TRIAL makes the installer try a download that fails; the reported request carries the email
    // with its @ percent-encoded as %40.
    String trial = main("Jane\njane@example.org\nTRIAL\n\n", "-license");
    assertTrue(trial, trial.contains("Error downloading license: "));
    assertTrue(trial, trial.contains("http://lic.acme.example/lic/?prod=BNRBV&nodeid=" + LicenseBase.LIC_GETNODEID() + "&name=Jane&email=jane%40example.org&a=itrial"));
    // Neither attempt stores a runtime key, so getRTK is still empty.
    assertEquals("", ServiceNowDriver.getRTK());
    int[] error = new int[1];
    try {
      // The one-element array is an out parameter: checkMachineKey throws and leaves error code 1
      // in it.
      LicenseBase.checkMachineKey(13, ServiceNowDriver.class, error);
      fail();
    } catch (Exception expected) {
      assertEquals(1, error[0]);
    }
  }

  @Test
  public void driverManagerConnectsWithUrlSettingsOverProperties() throws Exception {
    // Port 0 lets the server take any free port, read back from getAddress.
    HttpServer server = ServiceNowStandIn.start(0);
    try {
      Properties props = new Properties();
      // This property names a dead port; the connection only reaches the server because the
      // Instance in the URL overrides it.
      props.setProperty("Instance", "http://127.0.0.1:1");
      props.setProperty("User name", "admin");
      props.setProperty("Password", "admin");
      props.setProperty("OAuthClientId", "standin-client");
      props.setProperty("OAuthClientSecret", "standin-secret");
      // The driver accepts both URL prefixes.
      for (String prefix : new String[] { "jdbc:servicenow:", "jdbc:cdata:servicenow:" }) {
        String url = prefix + "Instance=http://127.0.0.1:" + server.getAddress().getPort();
        Connection c = DriverManager.getConnection(url, props);
        assertTrue(c instanceof ServiceNowConnection);
        ((ServiceNowConnection) c).testConnection();
        // The metadata URL is the URL exactly as given, without the merged properties.
        assertEquals(url, c.getMetaData().getURL());
        c.close();
        assertFalse(c.isValid(0));
      }
    } finally {
      ServiceNowStandIn.stop(server);
    }
    // A URL for another subprotocol gives null, as JDBC requires, so DriverManager can try other
    // drivers.
    assertNull(new ServiceNowDriver().connect("jdbc:mysql://localhost/x", new Properties()));
    try {
      new ServiceNowDriver().connect("jdbc:servicenow:Instance='dev1", new Properties());
      fail();
    } catch (SQLException ex) {
      assertEquals("Unterminated quoted value for Instance.", ex.getMessage());
    }
    // The .invalid top-level domain is reserved and never resolves, so the host lookup must fail.
    try {
      ((ServiceNowConnection) DriverManager.getConnection(URL.replace("dev1", "https://nosuch.invalid"))).testConnection();
      fail();
    } catch (Exception ex) {
      assertEquals("Unknown host: nosuch.invalid", ex.getMessage());
    }
  }

  @Test
  public void propertyInfoTakesValuesFromUrlAndProperties() throws Exception {
    Properties props = new Properties();
    props.setProperty("User name", "admin");
    props.setProperty("Verbosity", "3");
    props.setProperty("instance", "ignored");
    // The subprotocol prefix matches without regard to case, and spaced names such as "User name"
    // and "Time out" map to Username and Timeout; the lowercase instance property does not replace
    // the URL's Instance.
    DriverPropertyInfo[] info = new ServiceNowDriver().getPropertyInfo("JDBC:ServiceNow:Instance=dev1;Time out=30", props);
    Properties seen = new Properties();
    for (DriverPropertyInfo p : info) seen.setProperty(p.name, p.value);
    assertEquals("dev1", seen.getProperty("Instance"));
    assertEquals("admin", seen.getProperty("Username"));
    assertEquals("3", seen.getProperty("Verbosity"));
    assertEquals("30", seen.getProperty("Timeout"));
    assertEquals("", seen.getProperty("Password "));
  }

  @Test
  public void dataSourceAndMetaData() throws Exception {
    Connection c = new ServiceNowDataSource("cdata.jdbc.servicenow.ServiceNowDriver", URL).getConnection();
    DatabaseMetaData md = c.getMetaData();
    assertEquals("Acme JDBC Driver for ServiceNow 2016", md.getDatabaseProductName());
    assertEquals("16.0.6089", md.getDatabaseProductVersion());
    assertEquals("16.0", md.getDriverVersion());
    assertEquals(16, md.getDriverMajorVersion());
    // Readonly=true in the URL shows through metadata.
    assertTrue(md.isReadOnly());
    HttpServer server = ServiceNowStandIn.start(0);
    // getConnection(user, password) supplies the credentials the URL lacks; the test succeeds only
    // with the server's account.
    try {
      ((ServiceNowConnection) new ServiceNowDataSource("cdata.jdbc.servicenow.ServiceNowDriver", "jdbc:servicenow:OAuthClientId=standin-client;"
          + "OAuthClientSecret=standin-secret;Instance=http://127.0.0.1:" + server.getAddress().getPort()).getConnection("admin", "admin")).testConnection();
    } finally {
      ServiceNowStandIn.stop(server);
    }
  }

  @Test
  public void statementsAnswerThatTheBetaExpired() throws Exception {
    Connection c = DriverManager.getConnection(URL);
    // Each pass tries one way to make a statement, createStatement, prepareStatement and then
    // prepareCall, and each must fail with the same message.
    for (int i = 0; i < 3; i++) {
      try {
        if (i == 0) c.createStatement();
        else if (i == 1) c.prepareStatement("SELECT 1");
        else c.prepareCall("EXEC x");
        fail();
      } catch (SQLException ex) {
        assertTrue(ex.getMessage().startsWith("The beta version of ServiceNow Data Provider 2016 used by this application has expired."));
      }
    }
  }

  @Test
  public void functionsWithoutTitleAreRefused() throws Exception {
    try {
      // The info markup has a desc but no title, so registration is refused.
      ServiceNowConnection.registerFunction(new UserFunction() {
        public String getFunctionInfo() { return "<rsb:info desc='no title'/>"; }
        public String evaluate(String[] args) { return ""; }
      });
      fail();
    } catch (SQLException ex) {
      assertEquals("The function info has no title naming the function.", ex.getMessage());
    }
  }

  @Test
  public void connectionStringsParseQuotedValues() throws Exception {
    // A quoted value keeps its semicolon, and spaces around an unquoted key and value are trimmed.
    assertEquals("a;b", ConnectionStringParser.parse("X='a;b'; Y = c").get("X"));
    assertEquals("c", ConnectionStringParser.parse("X='a;b'; Y = c").get("Y"));
    try {
      // A segment without '=' raises LookupException instead of being skipped.
      ConnectionStringParser.parse("X=1;junk");
      fail();
    } catch (LookupException expected) {
    }
  }
}
