package PelvoRia;

import java.util.Arrays;
import java.util.List;

/**
 * The operations the scripts call by name, apart from servicenowadoListColumns (the
 * DictionaryExporter). Inputs are read from the context (names ignore case); the instance, the
 * credentials and the access token come from the connection's properties.
 */
public class ServiceNowOperation extends hq implements hhb {
  private static final List<String> NAMES = Arrays.asList("servicenowadoselect", "servicenowadoinsert", "servicenowadoupdate",
      "servicenowadodelete", "servicenowadolisttables", "servicenowadotestconnection", "servicenowclosehttpconnection",
      "servicenowadoexecuteoperation");
  /** Inputs of the table scripts that are not column values. */
  private static final List<String> CONTROL = Arrays.asList("table", "sql", "externalidcolumn", "query", "joinelementmaps");
  private final String name;
  private String[] tables;

  private ServiceNowOperation(String name) {
    this.name = name;
  }

  /** The operation of a name. */
  public static Operation create(String name) throws LookupException {
    if ("servicenowadoListColumns".equalsIgnoreCase(name)) return new DictionaryExporter();
    if (name != null && NAMES.contains(name.toLowerCase())) return new ServiceNowOperation(name.toLowerCase());
    throw new LookupException(name, "The operation " + name + " is not known.");
  }

  public String describe() {
    return "<rsb:info title='" + name + "'/>";
  }

  public void executeRequest(OperationContext context) throws LookupException {
    b(context);
    String table = instanceName(d.getInput("Table"));
    String id = d.getInput("sys_id");
    String op = name.substring(name.startsWith("servicenowado") ? 13 : 10);
    if (op.equals("select")) {
      b.setInput("joinElementMaps", d.getInput("joinElementMaps"));
      request("GET", table + StringUtil.defaultIfNull(d.getInput("query"), ""), null);
    } else if (op.equals("insert")) {
      request("POST", table, body(null));
    } else if ((op.equals("update") || op.equals("delete")) && StringUtil.isNullOrEmpty(id)) {
      throw new LookupException(name, "The sys_id of the row to change is required.");
    } else if (op.equals("update")) {
      request("PATCH", table + "/" + id, body("sys_id"));
    } else if (op.equals("delete")) {
      request("DELETE", table + "/" + id, null);
      row("sys_id", id);
    } else if (op.equals("listtables")) {
      tables = StringUtil.splitList(d.getConnection().getProperty("Tables"), true, ",");
      request("GET", "sys_db_object", null);
    } else if (op.equals("testconnection")) {
      request("GET", "sys_db_object?sysparm_limit=1", null);
      row("Success", "true");
    } else if (op.equals("closehttpconnection")) {
      RestClient.disconnect(d.getConnection());
    } else {
      oauth(d.getInput("operationName"));
    }
  }

  /** Runs HubspotRequestAction on the Table API; each record it reads reaches processRecord. */
  private void request(String method, String path, String body) throws LookupException {
    b.setInput("url", b.getInput("BaseUrl") + path);
    b.setInput("requesttype", method);
    b.setInput("jsonPath", "/json/result");
    b.setInput("postdata", body);
    OperationContext sub = new OperationContext(d.getConnection(), b.getInputItem(), this);
    new HubspotRequestAction().executeRequest(sub);
    // only GET responses are pushed by HubspotRequestAction; the record a write returns is pushed here
    if (!method.equals("GET") && sub.getItem().getNames().length > 0) processRecord(sub.getItem());
  }

  /** The JSON body of the column values among the inputs (without the one named). */
  private String body(String except) throws LookupException {
    JsonElement root = new JsonElement("root", JsonElement.TYPE_OBJECT, null);
    ResultItem in = d.getInputItem();
    for (String column : in.getNames()) {
      String value = in.getValue(column);
      if (CONTROL.contains(column.toLowerCase()) || column.equalsIgnoreCase(except)) continue;
      root.addChild(value == null ? new JsonElement(column, "null", JsonElement.TYPE_INT) : new JsonElement(column, value, JsonElement.TYPE_STRING));
    }
    StringBuilder json = new StringBuilder();
    root.appendJson("", json, false);
    return json.toString();
  }

  private void row(String name, String value) throws LookupException {
    d.setItem(new ResultItem());
    d.setOutput(name, value);
    d.pushItem();
  }

  public void processRecord(ResultItem item) throws LookupException {
    if (name.endsWith("listtables")) {
      String table = listedName(item.getValue("name"));
      boolean listed = tables.length == 0;
      for (String t : tables) listed |= t.equalsIgnoreCase(table) || t.equalsIgnoreCase(item.getValue("name"));
      if (!listed) return;
      d.setOutput("Id", table);
      d.setOutput("TableName", table);
      d.setOutput("SchemaName", "ServiceNow");
      d.setOutput("CatalogName", "ServiceNow");
      d.setOutput("Type", "TABLE");
    } else if (name.endsWith("testconnection")) {
      return;
    } else {
      d.setItem(item);
    }
    d.pushItem();
  }

  /** GetOAuthAccessToken, GetOAuthAuthorizationURL and RefreshOAuthAccessToken. */
  private void oauth(String operation) throws LookupException {
    ProviderConnection connection = d.getConnection();
    String clientId = StringUtil.defaultIfNull(connection.getProperty("OAuthClientId"), "");
    String callback = StringUtil.defaultIfNull(d.getInput("CallbackUrl"), "");
    if ("GetOAuthAuthorizationURL".equalsIgnoreCase(operation)) {
      row("URL", root(connection) + "oauth_auth.do?response_type=code&client_id=" + StringUtil.encode(clientId) + "&redirect_uri="
          + StringUtil.encode(callback) + "&state=" + StringUtil.encode(StringUtil.defaultIfNull(d.getInput("State"), "")));
      return;
    }
    b.setInput("client_id", clientId);
    b.setInput("client_secret", StringUtil.defaultIfNull(connection.getProperty("OAuthClientSecret"), ""));
    b.setInput("OAuthRefreshToken", d.getInput("OAuthRefreshToken"));
    if ("RefreshOAuthAccessToken".equalsIgnoreCase(operation)) {
      d.call(new OAuthRefreshHandler(), b, this);
      return;
    }
    if (!"GetOAuthAccessToken".equalsIgnoreCase(operation)) throw new LookupException(name, "The operation " + operation + " is not known.");
    String grant = d.getInput("Grant_Type");
    String form = "code".equalsIgnoreCase(grant) || "authorization_code".equalsIgnoreCase(grant)
        ? "grant_type=authorization_code&code=" + StringUtil.encode(StringUtil.defaultIfNull(d.getInput("Verifier"), "")) + "&redirect_uri=" + StringUtil.encode(callback)
        : "grant_type=password&username=" + StringUtil.encode(StringUtil.defaultIfNull(connection.getProperty("Username"), ""))
            + "&password=" + StringUtil.encode(StringUtil.defaultIfNull(connection.getProperty("Password"), ""));
    RestClient client = new RestClient(connection);
    client.setContentType("application/x-www-form-urlencoded");
    client.setPostData(form + "&client_id=" + StringUtil.encode(clientId) + "&client_secret="
        + StringUtil.encode(StringUtil.defaultIfNull(connection.getProperty("OAuthClientSecret"), "")));
    JsonResponseParser parser = new JsonResponseParser(new OperationContext(connection, b.getInputItem(), this));
    parser.setListener(new OAuthRefreshHandler());
    parser.parse(client.post(root(connection) + "oauth_token.do"));
  }
}
