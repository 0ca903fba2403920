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

public class SqlJobsTest {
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
    return (ServiceNowConnection) new ServiceNowDriver().connect("jdbc:servicenow:Instance=" + instance
        + ";Username=admin;Password=admin;OAuthClientId=standin-client;OAuthClientSecret=standin-secret;" + settings, new Properties());
  }

  /** Runs the SQL with its parameters through a statement of the class factory (a call for EXEC). */
  static PreparedStatement run(ServiceNowConnection c, String sql, Object... params) throws SQLException {
    ClassFactory f = c.createClassFactory();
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
      fail(sql);
    } catch (SQLException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test public void queriesThatTheInstanceRuns() throws Exception {
    ServiceNowConnection c = connect("SupportEnhancedSQL=false");
    ResultSet rs = run(c, "SELECT number, short_description FROM incident WHERE priority < ? ORDER BY number LIMIT 2 OFFSET 1", 5).getResultSet();
    assertTrue(rs.next());
    assertEquals("INC0010002|Laptop battery swollen", rs.getString(1) + "|" + rs.getString("short_description"));
    assertTrue(rs.next());
    assertFalse(rs.next());
    assertEquals("number", rs.getMetaData().getColumnName(1));
    ResultSetMetaData md = run(c, "SELECT * FROM incident WHERE priority = ?", 2).getResultSet().getMetaData();
    assertEquals(Types.INTEGER, md.getColumnType(indexOf(md, "priority")));
    assertEquals(asList(asList("INC0010002")), rows(c, "SELECT number FROM incident WHERE ? = priority", 3));
    assertEquals(asList(asList("INC0010004", ""), asList("INC0010005", "System Administrator")),
        rows(c, "SELECT i.number, u.name FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.sys_id WHERE i.priority > ? ORDER BY i.number", 3));
    fails(c, "Only LEFT JOINS are supported", "SELECT i.number FROM incident i INNER JOIN sys_user u ON i.caller_id = u.sys_id");
    fails(c, "The instance cannot run this query by itself; it needs SupportEnhancedSQL=true.", "SELECT COUNT(*) FROM incident");
  }

  static int indexOf(ResultSetMetaData md, String name) throws SQLException {
    for (int i = 1; i <= md.getColumnCount(); i++) if (md.getColumnName(i).equals(name)) return i;
    return 0;
  }
}
