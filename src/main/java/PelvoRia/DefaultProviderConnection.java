package PelvoRia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The provider connection of the driver.
 */
public class DefaultProviderConnection implements ProviderConnection {
  private final String name;
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private boolean open;
  private final TreeMap<String, ColumnInfo[]> columns = new TreeMap<String, ColumnInfo[]>(String.CASE_INSENSITIVE_ORDER);

  public DefaultProviderConnection(String name) {
    this.name = name;
  }

  public void setProperty(String name, String value) {
    properties.put(name, value == null ? "" : value);
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  /**
   * Sets up the log and the access token, then marks the connection open. With InitiateOAuth
   * GETANDREFRESH or REFRESH and a refresh token (OAuthRefreshToken, or the OAuthSettingsLocation
   * file) the token is refreshed and both tokens are kept in that file; else, without
   * OAuthAccessToken, one is got by the password grant.
   */
  public void open() throws Exception {
    Loggers.configure(getProperty("Logfile"), Integer.parseInt(StringUtil.defaultIfNull(getProperty("Verbosity"), "1").trim()), getProperty("MaxLogFileSize"));
    String mode = StringUtil.defaultIfNull(getProperty("InitiateOAuth"), "");
    boolean refresh = mode.equalsIgnoreCase("GETANDREFRESH") || mode.equalsIgnoreCase("REFRESH");
    String refreshToken = getProperty("OAuthRefreshToken");
    if (refresh && StringUtil.isNullOrEmpty(refreshToken)) refreshToken = u.load(this).getProperty("OAuthRefreshToken");
    List<ResultItem> tokens = null;
    if (refresh && !StringUtil.isNullOrEmpty(refreshToken)) {
      tokens = run("RefreshOAuthAccessToken", null, Collections.singletonMap("OAuthRefreshToken", refreshToken));
    } else if (StringUtil.isNullOrEmpty(getProperty("OAuthAccessToken"))) {
      tokens = run("GetOAuthAccessToken", null, null);
    }
    ResultItem token = tokens == null || tokens.isEmpty() ? null : tokens.get(0);
    if (token != null) {
      setProperty("OAuthAccessToken", token.getValue("OAuthAccessToken"));
      if (!StringUtil.isNullOrEmpty(token.getValue("OAuthRefreshToken"))) setProperty("OAuthRefreshToken", token.getValue("OAuthRefreshToken"));
      if (refresh) u.save(this, getProperty("OAuthAccessToken"), getProperty("OAuthRefreshToken"));
    }
    open = true;
    log(name + ": connection opened.", 2);
  }

  public boolean isOpen() {
    return open;
  }

  /** Runs sys_disconnect, which ends the connection's HTTP use. */
  public void close() throws Exception {
    try {
      if (open) run("sys_disconnect", null, null);
    } finally {
      open = false;
    }
  }

  public void log(String message, int level) {
    Loggers.forFile(getProperty("Logfile")).log(level, message);
  }

  public void testConnection() throws Exception {
    if (!open) throw new LookupException(name, "The connection is not open.");
    run("sys_connect", null, null);
  }

  /**
   * Runs the script of a table or procedure (a .rsd or .rsb file of the Location folder, else the
   * built-in one; any other table runs sys_data with the input Table set to its name) for a method
   * (SELECT/GET, INSERT/POST, UPDATE/MERGE, DELETE; null is GET), with the inputs (names ignore
   * case, "name#n" sets the n-th value). Returns the items the script pushed.
   */
  public List<ResultItem> run(String table, String method, Map<String, String> inputs) throws Exception {
    ResultItem in = new ResultItem();
    if (inputs != null) {
      for (Map.Entry<String, String> e : inputs.entrySet()) in.setValue(e.getKey(), e.getValue());
    }
    ScriptRunner.Node script = script(table);
    if (script == null) {
      script = script("sys_data");
      in.setValue("Table", table);
    }
    return ScriptRunner.run(script, method, in, this);
  }

  /**
   * The columns of a table: a script's rsb:info attr and output tags; for other tables the
   * sys_tablecolumns rows (its own and its parent's columns, each name once). Kept per connection.
   */
  public ColumnInfo[] getColumns(String table) throws Exception {
    if (columns.containsKey(table)) return columns.get(table);
    ScriptRunner.Node script = script(table);
    TreeMap<String, ColumnInfo> found = new TreeMap<String, ColumnInfo>(String.CASE_INSENSITIVE_ORDER);
    List<ColumnInfo> list = new ArrayList<ColumnInfo>();
    if (script != null) {
      for (String tag : new String[] { "attr", "output" }) {
        for (ScriptRunner.Node n : script.info(tag)) list.add(new ColumnInfo(n.attr("name"), null, n.attr("xs:type"), table));
      }
    } else {
      for (ResultItem row : run("sys_tablecolumns", null, Collections.singletonMap("TableName", hq.listedName(table)))) {
        String column = row.getValue("ColumnName");
        if (found.containsKey(column)) continue;
        found.put(column, new ColumnInfo(column, null, row.getValue("SystemDataType"), table));
        list.add(found.get(column));
      }
    }
    ColumnInfo[] result = list.toArray(new ColumnInfo[0]);
    columns.put(table, result);
    return result;
  }

  /** The stored procedure of a name with the inputs its rsb:info declares; null when there is none. */
  public ProcedureInfo getProcedure(String procedure) throws Exception {
    String text = ScriptRunner.find(this, procedure + ".rsb");
    if (text == null) return null;
    List<ColumnInfo> inputs = new ArrayList<ColumnInfo>();
    for (ScriptRunner.Node n : ScriptRunner.parse(text).info("input")) {
      if ("*".equals(n.attr("name"))) continue;
      ColumnInfo input = new ColumnInfo(n.attr("name"), null, n.attr("xs:type"), procedure);
      input.setRequired("true".equalsIgnoreCase(n.attr("required")));
      inputs.add(input);
    }
    return new ProcedureInfo(procedure, inputs.toArray(new ColumnInfo[0]));
  }

  private ScriptRunner.Node script(String name) throws LookupException {
    for (String extension : new String[] { ".rsd", ".rsb" }) {
      String text = ScriptRunner.find(this, name + extension);
      if (text != null) return ScriptRunner.parse(text);
    }
    return null;
  }

  public ResultData execute(String sql, Object[] params) throws Exception {
    throw new LookupException(name, "SQL is not available yet.");
  }

  public ProcedureInfo describeProcedure(String sql) throws Exception {
    throw new LookupException(name, "SQL is not available yet.");
  }
}
