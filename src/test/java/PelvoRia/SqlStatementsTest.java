/*
 * Runs SQL through the driver against a local HTTP server that is started once for the whole
 * class. The tests cover queries the instance answers alone, writes by id, system tables, stored
 * procedures with schema files, queries evaluated in memory and user functions. connect appends
 * each test's settings to fixed credentials. run prepares the statement through the connection's
 * class factory and binds the parameters, rows collects every row as a list, and fails checks the
 * exact SQLException message. Every test that inserts rows deletes them again.
 */
package PelvoRia;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import cdata.jdbc.servicenow.ServiceNowConnection;
import cdata.jdbc.servicenow.ServiceNowDriver;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import standin.ServiceNowStandIn;

public class SqlStatementsTest {
  /**
   * Shared by every test; port 0 lets the system pick a free port, which start then reads back
   * into instance.
   */
  static HttpServer server;
  static String instance;
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass public static void start() throws Exception {
    server = ServiceNowStandIn.start(0);
    instance = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass public static void stop() {
    ServiceNowStandIn.stop(server);
  }

  static ServiceNowConnection connect(String settings) throws SQLException {
    // The settings go last, so an empty string keeps the defaults.
    return (ServiceNowConnection) new ServiceNowDriver().connect("jdbc:servicenow:Instance=" + instance
        + ";Username=admin;Password=admin;OAuthClientId=standin-client;OAuthClientSecret=standin-secret;" + settings, new Properties());
  }

  /** Runs the SQL with its parameters through a statement of the class factory (a call for EXEC). */
  static PreparedStatement run(ServiceNowConnection c, String sql, Object... params) throws SQLException {
    ClassFactory f = c.createClassFactory();
    // EXEC statements go through a callable statement and all others through a prepared one;
    // parameters bind from index 1.
    PreparedStatement p = sql.startsWith("EXEC") ? f.createCallableStatement(sql, c) : f.createPreparedStatement(sql, c);
    for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
    p.execute();
    return p;
  }

  static List<List<Object>> rows(ServiceNowConnection c, String sql, Object... params) throws SQLException {
    ResultSet rs = run(c, sql, params).getResultSet();
    List<List<Object>> rows = new ArrayList<List<Object>>();
    while (rs.next()) {
      List<Object> row = new ArrayList<Object>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
      rows.add(row);
    }
    return rows;
  }

  static void fails(ServiceNowConnection c, String message, String sql, Object... params) {
    try {
      run(c, sql, params);
      // fail throws an AssertionError, which the catch below does not take, so a statement that
      // succeeds ends the test.
      fail(sql);
    } catch (SQLException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test public void queriesThatTheInstanceRuns() throws Exception {
    ServiceNowConnection c = connect("SupportEnhancedSQL=false");
    // Priorities under 5 in number order, skipping the first and keeping two, so the second and
    // third incidents come back and a third next() is false.
    ResultSet rs = run(c, "SELECT number, short_description FROM incident WHERE priority < ? ORDER BY number LIMIT 2 OFFSET 1", 5).getResultSet();
    assertTrue(rs.next());
    assertEquals("INC0010002|Laptop battery swollen", rs.getString(1) + "|" + rs.getString("short_description"));
    assertTrue(rs.next());
    assertFalse(rs.next());
    // first() returns to row one, and relative(-1) from there leaves the cursor before the first
    // row and returns false.
    assertTrue(rs.first() && !rs.relative(-1) && rs.isBeforeFirst());
    assertEquals("number", rs.getMetaData().getColumnName(1));
    rs = run(c, "SELECT * FROM incident WHERE priority = ?", 2).getResultSet();
    assertTrue(rs.next() && rs.getString("number").equals("INC0010003") && !rs.next());
    assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(rs.findColumn("priority")));
    // The parameter may stand on the left side of the comparison.
    assertEquals(asList(asList("INC0010002")), rows(c, "SELECT number FROM incident WHERE ? = priority", 3));
    // The incident without a matching caller comes back with an empty string for u.name.
    assertEquals(asList(asList("INC0010004", ""), asList("INC0010005", "System Administrator")),
        rows(c, "SELECT i.number, u.name FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.sys_id WHERE i.priority > ? ORDER BY i.number", 3));
    // With enhanced SQL off, an aggregate that the instance cannot run is refused with this
    // message.
    fails(c, "The instance cannot run this query by itself; it needs SupportEnhancedSQL=true.", "SELECT COUNT(*) FROM incident");
  }

  @Test public void writesByIdAndReadonly() throws Exception {
    ServiceNowConnection c = connect("");
    assertEquals(1, run(c, "INSERT INTO incident (short_description, priority) VALUES (?, ?)", "Fan noise", 4).getUpdateCount());
    // The sys_id is assigned on insert, so it is read back through the description.
    Object id = rows(c, "SELECT sys_id FROM incident WHERE short_description = ?", "Fan noise").get(0).get(0);
    assertEquals(1, run(c, "UPDATE incident SET priority = ? WHERE sys_id = ?", 1, id).getUpdateCount());
    assertEquals(asList(asList(1)), rows(c, "SELECT priority FROM incident WHERE sys_id = ?", id));
    // The update set the priority to 1, so "priority < 2" matches the row.
    assertEquals(1, run(c, "DELETE FROM incident WHERE short_description = ? AND priority < ?", "Fan noise", 2).getUpdateCount());
    assertEquals(0, rows(c, "SELECT sys_id FROM incident WHERE sys_id = ?", id).size());
    String refused = "The connection is read-only (Readonly=true): INSERT, UPDATE and DELETE are refused.";
    // A fresh connection with Readonly=true refuses the delete with this message.
    fails(connect("Readonly=true"), refused, "DELETE FROM incident WHERE sys_id = ?", id);
  }

  @Test public void systemTables() throws Exception {
    ServiceNowConnection c = connect("");
    assertTrue(rows(c, "SELECT * FROM sys_tables").contains(asList("incident", "ServiceNow", "ServiceNow", "TABLE", "incident")));
    // Only sys_id is a key column of incident; a boolean parameter filters IsKey.
    assertEquals(asList(asList("sys_id", true)), rows(c, "SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = ? AND IsKey = ?", "incident", true));
    assertEquals(asList(asList("true")), rows(c, "SELECT * FROM sys_connect"));
    assertEquals("TableName", run(c, "SELECT * FROM sys_views").getResultSet().getMetaData().getColumnName(1));
  }

  @Test public void storedProceduresAndSchemaFiles() throws Exception {
    ServiceNowConnection c = connect("Location=" + tmp.getRoot());
    File file = new File(tmp.getRoot(), "problem.rsd");
    // CreateSchema writes TableName.rsd into the Location folder and reports Success with the file
    // path.
    assertEquals(asList(asList("Success", file.getPath())), rows(c, "EXEC CreateSchema TableName = ?", "problem"));
    String schema = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    assertTrue(schema, schema.contains("<attr name=\"known_error\" xs:type=\"boolean\"/>"));
    assertEquals(asList(asList(2)), rows(c, "SELECT COUNT(*) FROM problem"));
    // Once the schema file points at incident, the problem table counts incident's five rows, so
    // the file is read again after it changes.
    Files.write(file.toPath(), schema.replace("value=\"problem\"", "value=\"incident\"").getBytes("UTF-8"));
    assertEquals(asList(asList(5)), rows(c, "SELECT COUNT(*) FROM problem"));
    ResultSet token = run(c, "EXEC GetOAuthAccessToken").getResultSet();
    // The test expects a non-empty token with an expiry of 1799.
    assertTrue(token.next() && token.getString("OAuthAccessToken").length() > 0 && token.getInt("ExpiresIn") == 1799);
    String url = (String) rows(c, "EXEC GetOAuthAuthorizationURL CallbackUrl = ?", "http://cb").get(0).get(0);
    // The callback is percent-encoded into redirect_uri.
    assertTrue(url, url.startsWith(instance + "/oauth_auth.do?response_type=code&client_id=standin-client&redirect_uri=http%3A%2F%2Fcb"));
    ParameterMetaData md = c.createClassFactory().createCallableStatement("EXEC CreateSchema TableName = ?", c).getParameterMetaData();
    // CreateSchema reports three parameters, and the first is not nullable.
    assertEquals("3 " + ParameterMetaData.parameterNoNulls, md.getParameterCount() + " " + md.isNullable(1));
  }

  @Test public void queriesRunInMemory() throws Exception {
    ServiceNowConnection c = connect("");
    // A join written in WHERE, with a column alias in ORDER BY; both incidents of this user come
    // back in descending number order.
    assertEquals(asList(asList("INC0010003", "ada.park"), asList("INC0010001", "ada.park")), rows(c,
        "SELECT i.number AS n, u.user_name FROM incident i, sys_user u WHERE i.caller_id = u.sys_id AND u.user_name = ? ORDER BY n DESC", "ada.park"));
    // Registered through a static call on the class rather than on c; the title in the info gives
    // the function's name and its argument.
    ServiceNowConnection.registerFunction(new UserFunction() {
      public String getFunctionInfo() {
        return "<rsb:info title='REVERSED(text)'/>";
      }

      public String evaluate(String[] args) {
        return new StringBuilder(args[0]).reverse().toString();
      }
    });
    // The one incident with priority 3 is INC0010002, reversed character by character.
    assertEquals(asList(asList("2000100CNI")), rows(c, "SELECT REVERSED(number) FROM incident WHERE priority = ?", 3));
  }

  @Test public void columnNamesInAnyCaseAndValueReferences() throws Exception {
    ServiceNowConnection c = connect("SupportEnhancedSQL=false");
    // Column names match in any case, and the number order is descending.
    assertEquals(asList(asList("INC0010003", 2), asList("INC0010001", 1)),
        rows(c, "SELECT NUMBER, PRIORITY FROM incident WHERE PRIORITY <= ? ORDER BY Number DESC", 2));
    assertEquals(1, run(c, "INSERT INTO incident (Short_Description, PRIORITY) VALUES (?, ?)", "Case", 4).getUpdateCount());
    assertEquals(1, run(c, "DELETE FROM incident WHERE short_description = ? AND priority = ?", "Case", 4).getUpdateCount());
    Object ada = rows(c, "SELECT sys_id FROM sys_user WHERE user_name = ?", "ada.park").get(0).get(0);
    // U_Value takes the user's sys_id as a reference, and the same value reads back through
    // lower-case u_value.
    assertEquals(1, run(c, "UPDATE incident SET U_Value = ? WHERE Number = ?", ada, "INC0010004").getUpdateCount());
    assertEquals(asList(asList(ada)), rows(c, "SELECT u_value FROM incident WHERE number = ?", "INC0010004"));
    // An unknown column is reported with its name as written, for INSERT and for UPDATE alike.
    fails(c, "Unknown column name 'nothing'", "INSERT INTO incident (nothing) VALUES (?)", 1);
    fails(c, "Unknown column name 'nothing'", "UPDATE incident SET nothing = ? WHERE number = ?", 1, "INC0010004");
  }

  @Test public void tableColumnsOnceAndInsertFromSelect() throws Exception {
    ServiceNowConnection c = connect("");
    List<List<Object>> listed = rows(c, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = ?", "incident");
    // The listed columns include number and hold no duplicates.
    assertTrue(listed.toString(), listed.contains(asList("number")) && new HashSet<Object>(listed).size() == listed.size());
    // Two incidents have a priority under 3, so two problems are inserted with their descriptions.
    assertEquals(2, run(c, "INSERT INTO problem (short_description) SELECT short_description FROM incident WHERE priority < ?", 3).getUpdateCount());
    assertEquals(asList(asList("Email server unreachable"), asList("VPN drops every hour")),
        rows(c, "SELECT short_description FROM problem WHERE number > ? ORDER BY number", "PRB0010002"));
    // Removes the inserted problems, leaving the table with its two original rows.
    assertEquals(2, run(c, "DELETE FROM problem WHERE number > ?", "PRB0010002").getUpdateCount());
  }
}
