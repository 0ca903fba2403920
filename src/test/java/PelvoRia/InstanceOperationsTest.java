package PelvoRia;

import static org.junit.Assert.*;

import cdata.jdbc.servicenow.ServiceNowConnection;
import cdata.jdbc.servicenow.ServiceNowDriver;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.sql.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import standin.ServiceNowStandIn;

public class InstanceOperationsTest {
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

  static DefaultProviderConnection open(String... props) throws Exception {
    DefaultProviderConnection c = new DefaultProviderConnection("test");
    String[] all = { "Instance", instance, "Username", "admin", "Password", "admin", "OAuthClientId", "standin-client", "OAuthClientSecret", "standin-secret" };
    for (String[] p : new String[][] { all, props }) for (int i = 0; i < p.length; i += 2) c.setProperty(p[i], p[i + 1]);
    c.open();
    return c;
  }

  static Map<String, String> in(String... kv) {
    Map<String, String> m = new LinkedHashMap<String, String>();
    for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    return m;
  }

  static List<String> values(List<ResultItem> rows, String name) {
    List<String> l = new ArrayList<String>();
    for (ResultItem r : rows) l.add(r.getValue(name));
    return l;
  }

  @Test public void sysTablesListsTheInstanceTablesOrOnlyThoseOfTables() throws Exception {
    DefaultProviderConnection c = open();
    assertTrue(values(c.run("sys_tables", null, null), "TableName").containsAll(Arrays.asList("task", "incident", "problem", "system_user")));
    c.setProperty("Tables", "incident, system_user");
    assertEquals(Arrays.asList("incident", "system_user"), values(c.run("sys_tables", null, null), "TableName"));
  }

  @Test public void sysTableColumnsListsOwnAndParentColumns() throws Exception {
    DefaultProviderConnection c = open();
    Map<String, ResultItem> byKey = new HashMap<String, ResultItem>();
    for (ResultItem r : c.run("sys_tablecolumns", null, in("tablename", "incident"))) byKey.put(r.getValue("TableName") + "." + r.getValue("ColumnName"), r);
    assertEquals("system_user,caller_id;system_user,u_value;system_user,opened_by", byKey.get("incident.caller_id").getValue("References"));
    assertEquals("datetime", byKey.get("incident.opened_at").getValue("SystemDataType"));
    assertEquals("integer", byKey.get("incident.priority").getValue("SystemDataType"));
    assertEquals("true", byKey.get("incident.sys_id").getValue("IsKey"));
    assertEquals("false", byKey.get("incident.number").getValue("IsKey"));
    List<String> names = new ArrayList<String>();
    for (ColumnInfo ci : c.getColumns("incident")) names.add(ci.getName() + ":" + ci.getDataType());
    assertTrue(names.toString(), names.containsAll(Arrays.asList("caller_id:string", "sys_id:string", "priority:integer", "opened_at:datetime")));
    assertEquals("boolean", c.getColumns("sys_tablecolumns")[1].getDataType());
  }

  static List<String> got(ResultSet rs, String... names) throws SQLException {
    List<String> l = new ArrayList<String>();
    while (rs.next()) {
      String v = rs.getString(names[0]);
      for (int i = 1; i < names.length; i++) v += ":" + rs.getString(names[i]);
      l.add(v);
    }
    return l;
  }

  /** The metadata of a connection whose statements start behind the expiry check, as tests of SQL do. */
  static DatabaseMetaData behind(String url) throws SQLException {
    ConnectionBase c = (ConnectionBase) new ServiceNowDriver().connect(url, new Properties());
    return new ServiceNowConnection(c.providerConnection) {
      public PreparedStatement prepareStatement(String sql) throws SQLException { return createClassFactory().createPreparedStatement(sql, this); }
    }.getMetaData();
  }

  @Test public void metaDataAnswersFromTheSystemTables() throws Exception {
    String url = "jdbc:servicenow:Instance=" + instance + ";OAuthClientId=standin-client;OAuthClientSecret=standin-secret;Username=admin;Password=admin;";
    try {
      new ServiceNowDriver().connect(url, new Properties()).getMetaData().getTables(null, null, "%", null);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage().contains("has expired"));
    }
    DatabaseMetaData md = behind(url);
    assertTrue(got(md.getTables(null, null, "%", null), "TABLE_NAME").containsAll(Arrays.asList("task", "incident", "problem", "system_user")));
    assertEquals(Arrays.asList("ServiceNow:ServiceNow:incident:TABLE"), got(md.getTables(null, "Service%", "inc%", new String[] { "TABLE" }), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
    assertFalse(md.getTables(null, null, "%", new String[] { "VIEW" }).next());
    DatabaseMetaData only = behind(url + "Tables=incident");
    assertEquals(Arrays.asList("incident"), got(only.getTables(null, null, "%", null), "TABLE_NAME"));
    ResultSet rs = md.getColumns(null, null, "incident", "%");
    Set<String> cols = new TreeSet<String>();
    int i = 1;
    for (; rs.next(); i++) {
      assertEquals(i + " incident", rs.getInt("ORDINAL_POSITION") + " " + rs.getString("TABLE_NAME"));
      cols.add(rs.getString("COLUMN_NAME") + ":" + JDBCType.valueOf(rs.getInt("DATA_TYPE")));
    }
    assertEquals(cols.size(), i - 1);
    assertEquals("[caller_id:VARCHAR, category:VARCHAR, number:VARCHAR, opened_at:TIMESTAMP, opened_by:VARCHAR, priority:INTEGER, short_description:VARCHAR, state:INTEGER, sys_class_name:VARCHAR, sys_id:VARCHAR, u_value:VARCHAR]", cols.toString());
    assertEquals("[opened_at:TIMESTAMP]", new TreeSet<String>(got(md.getColumns(null, null, "inc_dent", "open%_at"), "COLUMN_NAME", "TYPE_NAME")).toString());
    assertEquals(Arrays.asList("incident:sys_id:1"), got(md.getPrimaryKeys(null, null, "incident"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
    assertFalse(md.getColumns(null, null, "nosuch", "%").next() || md.getPrimaryKeys(null, null, "nosuch").next());
    assertEquals("[ServiceNow:ServiceNow][ServiceNow][TABLE]", got(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG") + "" + got(md.getCatalogs(), "TABLE_CAT") + got(md.getTableTypes(), "TABLE_TYPE"));
  }

  @Test public void sysDataReadsCreatesUpdatesAndDeletesRows() throws Exception {
    DefaultProviderConnection c = open();
    List<ResultItem> rows = c.run("incident", "SELECT", in("query", "?sysparm_query=priority%3C3%5EORDERBYpriority&sysparm_fields=number,priority,caller_id,caller_id.name"));
    assertEquals(Arrays.asList("1", "2"), values(rows, "priority"));
    assertEquals("Ada Park", rows.get(0).getValue("caller_id.name"));
    assertNotNull(rows.get(0).getValue("caller_id"));
    assertEquals(rows.get(0).getValue("caller_id_value"), rows.get(0).getValue("caller_id"));
    String id = c.run("incident", "INSERT", in("short_description", "Printer \"jam\"", "Priority", "4")).get(0).getValue("sys_id");
    c.run("incident", "UPDATE", in("sys_id", id, "priority", "5"));
    String byId = "?sysparm_query=sys_id%3D" + id;
    ResultItem row = c.run("incident", "GET", in("query", byId)).get(0);
    assertEquals("Printer \"jam\"|5", row.getValue("short_description") + "|" + row.getValue("priority"));
    c.run("incident", "DELETE", in("sys_id", id));
    assertTrue(c.run("incident", "GET", in("query", byId)).isEmpty());
    try {
      c.run("incident", "DELETE", in("sys_id", id));
      fail();
    } catch (LookupException ex) {
      assertEquals("No Record found", ex.getMessage());
    }
  }

  @Test public void testConnectionPassesOrFailsClearly() throws Exception {
    String url = "jdbc:servicenow:Instance=" + instance + ";OAuthClientId=standin-client;OAuthClientSecret=standin-secret;Username=admin;Password=";
    ServiceNowConnection good = (ServiceNowConnection) new ServiceNowDriver().connect(url + "admin", new Properties());
    good.testConnection();
    good.close();
    try {
      new ServiceNowDriver().connect(url + "wrong", new Properties());
      fail();
    } catch (SQLException ex) {
      assertEquals("Invalid client, user or refresh token", ex.getMessage());
    }
    ServiceNowConnection stale = (ServiceNowConnection) new ServiceNowDriver().connect(url + "x;OAuthAccessToken=stale", new Properties());
    try {
      stale.testConnection();
      fail();
    } catch (LookupException ex) {
      assertEquals("User Not Authenticated", ex.getMessage());
    }
  }

  @Test public void refreshOnOpenAndThroughTheProcedure() throws Exception {
    DefaultProviderConnection c = open();
    String refresh = c.getProperty("OAuthRefreshToken"), first = c.getProperty("OAuthAccessToken");
    File settings = new File(tmp.getRoot(), "oauth.txt");
    Properties p = new Properties();
    p.setProperty("InitiateOAuth", "GETANDREFRESH");
    p.setProperty("OAuthRefreshToken", refresh);
    p.setProperty("OAuthSettingsLocation", settings.getPath());
    new ServiceNowDriver().connect("jdbc:servicenow:Instance=" + instance + ";OAuthClientId=standin-client;OAuthClientSecret=standin-secret", p);
    Properties saved = new Properties();
    saved.load(new FileInputStream(settings));
    assertEquals(refresh, saved.getProperty("OAuthRefreshToken"));
    assertNotEquals(first, saved.getProperty("OAuthAccessToken"));
    assertTrue(c.getProcedure("RefreshOAuthAccessToken").getInputs()[0].isRequired());
    ResultItem out = c.run("RefreshOAuthAccessToken", null, in("OAuthRefreshToken", refresh)).get(0);
    assertEquals(refresh + "|1799", out.getValue("OAuthRefreshToken") + "|" + out.getValue("ExpiresIn"));
    c.setProperty("OAuthAccessToken", out.getValue("OAuthAccessToken"));
    c.testConnection();
    try {
      c.run("RefreshOAuthAccessToken", null, in("OAuthRefreshToken", "nope"));
      fail();
    } catch (LookupException ex) {
      assertEquals("Invalid client, user or refresh token", ex.getMessage());
    }
  }
}
