package PelvoRia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The provider connection of the driver.
 */
public class DefaultProviderConnection implements ProviderConnection, SchemaDictionary {
  private final String name;
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private boolean open;
  private final TreeMap<String, ColumnInfo[]> columns = new TreeMap<String, ColumnInfo[]>(String.CASE_INSENSITIVE_ORDER);
  private final TreeMap<String, List<ResultItem>> dictionaries = new TreeMap<String, List<ResultItem>>(String.CASE_INSENSITIVE_ORDER);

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
    if (refresh && StringUtil.isNullOrEmpty(refreshToken)) refreshToken = OAuthSettings.load(this).getProperty("OAuthRefreshToken");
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
      if (refresh) OAuthSettings.save(this, getProperty("OAuthAccessToken"), getProperty("OAuthRefreshToken"));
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
      for (ResultItem row : dictionary(table)) {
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

  /** The sys_tablecolumns rows of a table, kept per connection. */
  private List<ResultItem> dictionary(String table) throws Exception {
    if (!dictionaries.containsKey(table)) dictionaries.put(table, run("sys_tablecolumns", null, Collections.singletonMap("TableName", InstanceOperation.listedName(table))));
    return dictionaries.get(table);
  }

  /**
   * The fields of a table, as getColumns lists them, with "key" from IsKey; the first carries the
   * table's references, each under the listed and the instance name of the table it refers to.
   */
  public FieldDefinition[] getFields(String schemaClasses, String filterGroups, String table) throws Exception {
    List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
    TreeSet<String> seen = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    String references = null;
    for (ResultItem row : dictionary(table)) {
      if (InstanceOperation.listedName(table).equalsIgnoreCase(row.getValue("TableName"))) references = row.getValue("References");
      if (seen.add(row.getValue("ColumnName"))) fields.add(new FieldDefinition(row.getValue("ColumnName")).setProperty("key", row.getValue("IsKey")));
    }
    StringBuilder all = new StringBuilder(StringUtil.defaultIfNull(references, ""));
    for (String r : StringUtil.splitList(references, false, ";")) {
      if (r.startsWith("system_")) all.append(';').append(InstanceOperation.instanceName(r));
    }
    if (!fields.isEmpty()) fields.get(0).setProperty("references", all.toString());
    return fields.toArray(new FieldDefinition[0]);
  }

  /** The script of a table or procedure (.rsd, else .rsb), or null. */
  ScriptRunner.Node script(String name) throws LookupException {
    for (String extension : new String[] { ".rsd", ".rsb" }) {
      String text = ScriptRunner.find(this, name + extension);
      if (text != null) return ScriptRunner.parse(text);
    }
    return null;
  }

  /**
   * Runs one SQL statement: parsed with the parameter values; for SELECT, INSERT, UPDATE and
   * DELETE its literals rewritten by ExpressionRewriter. A statement that gives neither rows nor a
   * count (LOCK, COMMIT, ROLLBACK, UNLOCK) gives the update count 0. The SQL is logged at level 5.
   */
  public ResultData execute(String sql, Object[] params) throws Exception {
    log("Execute: [" + sql + "]", 5);
    SqlStatement s = SqlParser.parse(sql, new StatementContext(params));
    String table = s.getTableName();
    boolean full = s instanceof SelectStatement || s instanceof InsertStatement || s instanceof UpdateStatement;
    if (table != null && (full || s instanceof ConditionalStatement)) {
      QueryContext context = new QueryContext();
      context.getDictionaries().put(table.toLowerCase(), new TableDictionary(getColumns(table)));
      ExpressionRewriter rewriter = new ExpressionRewriter(new SqlSession(false), context);
      List<PerformanceTip> tips = new ArrayList<PerformanceTip>();
      RewriteResult r = full ? rewriter.rewrite(s, tips) : rewriter.rewrite((ConditionalStatement) s, tips);
      if (r != null) s = r.getStatement();
    }
    ExecutionContext cx = new ExecutionContext(this, params);
    s.execute(cx);
    return cx.getResult() != null ? cx.getResult() : new ResultData(0);
  }

  /** The stored procedure an EXEC statement names. */
  public ProcedureInfo describeProcedure(String sql) throws Exception {
    SqlStatement s = SqlParser.parse(sql, new StatementContext(null));
    ProcedureInfo p = s instanceof ExecStatement ? getProcedure(((ExecStatement) s).getProcedure()) : null;
    if (p == null) throw new LookupException(name, "The statement calls no known stored procedure: " + sql);
    return p;
  }
}
