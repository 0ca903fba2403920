/*
 * Runs the named scripted operations against the instance: create turns a name into an operation,
 * and executeRequest dispatches on that name to the Table API, the schema writer, the disconnect
 * call or the OAuth endpoints. Table API calls go through request, which fills workContext and
 * runs HubspotRequestAction with this object as receiver, so each record read comes back through
 * processRecord, which shapes it for the operation and pushes it to callerContext. executeRequest
 * calls setUp before it reads callerContext or workContext.
 */
package PelvoRia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The operations the scripts call by name, apart from servicenowadoListColumns (the
 * DictionaryExporter). Inputs are read from the context (names ignore case); the instance, the
 * credentials and the access token come from the connection's properties.
 */
public class ServiceNowOperation extends InstanceOperation implements RecordReceiver {
  /** Inputs of the table scripts that are not column values. */
  private static final List<String> CONTROL = Arrays.asList("table", "sql", "externalidcolumn", "query", "joinelementmaps");
  /** The name without its servicenowado/servicenow prefix, lower-case. */
  private final String name;
  /**
   * Names from the Tables property, set only by listtables before its request; an empty array lets
   * processRecord list every table.
   */
  private String[] tables;

  private ServiceNowOperation(String name) {
    this.name = name;
  }

  /** The operation of a name. */
  public static Operation create(String name) throws LookupException {
    // A null name becomes empty, and the prefix is optional, e.g. ServiceNowADOSelect and
    // servicenowselect both give select.
    String op = StringUtil.defaultIfNull(name, "").toLowerCase().replaceFirst("^servicenow(ado)?", "");
    if (op.equals("listcolumns")) return new DictionaryExporter();
    // matches needs the whole name to match, so a name such as selectall is not taken and falls to
    // the exception.
    if (op.matches("select|insert|update|delete|listtables|testconnection|closehttpconnection|executeoperation|createschema")) return new ServiceNowOperation(op);
    throw new LookupException(name, "The operation " + name + " is not known.");
  }

  public String describe() {
    return "<rsb:info title='" + name + "'/>";
  }

  public void executeRequest(OperationContext context) throws LookupException {
    setUp(context);
    String table = instanceName(callerContext.getInput("Table"));
    String id = callerContext.getInput("sys_id");
    if (name.equals("select")) {
      // Copied into workContext because the sub-context of request is built from workContext's
      // inputs, not the caller's.
      workContext.setInput("joinElementMaps", callerContext.getInput("joinElementMaps"));
      // The query input is appended to the table path as given; without one, the path is just the
      // table.
      request("GET", table + StringUtil.defaultIfNull(callerContext.getInput("query"), ""), null);
    } else if (name.equals("insert")) {
      request("POST", table, body(null));
    } else if ((name.equals("update") || name.equals("delete")) && StringUtil.isNullOrEmpty(id)) {
      throw new LookupException(name, "The sys_id of the row to change is required.");
    } else if (name.equals("update")) {
      // sys_id is left out of the body since it is already in the path.
      request("PATCH", table + "/" + id, body("sys_id"));
    } else if (name.equals("delete")) {
      request("DELETE", table + "/" + id, null);
      // Pushes a row with the deleted sys_id, in addition to any record request pushed from the
      // response.
      row("sys_id", id);
    } else if (name.equals("listtables")) {
      // Read before the request, because processRecord filters each table of the response against
      // it.
      tables = StringUtil.splitList(callerContext.getConnection().getProperty("Tables"), true, ",");
      request("GET", "sys_db_object", null);
    } else if (name.equals("testconnection")) {
      request("GET", "sys_db_object?sysparm_limit=1", null);
      // Reached only when the request returned without throwing; the fetched row itself is dropped
      // in processRecord.
      row("Success", "true");
    } else if (name.equals("createschema")) {
      createSchema(callerContext.getInput("TableName"));
    } else if (name.equals("closehttpconnection")) {
      RestClient.disconnect(callerContext.getConnection());
    } else {
      // executeoperation is the only name left here; its operationName input picks the OAuth call.
      oauth(callerContext.getInput("operationName"));
    }
  }

  /** Runs HubspotRequestAction on the Table API; each record it reads reaches processRecord. */
  private void request(String method, String path, String body) throws LookupException {
    workContext.setInput("url", workContext.getInput("BaseUrl") + path);
    workContext.setInput("requesttype", method);
    // Records are taken from the result member of the Table API's JSON response.
    workContext.setInput("jsonPath", "/json/result");
    workContext.setInput("postdata", body);
    // This object is the receiver, which is how each record HubspotRequestAction reads reaches
    // processRecord.
    OperationContext sub = new OperationContext(callerContext.getConnection(), workContext.getInputItem(), this);
    new HubspotRequestAction().executeRequest(sub);
    // only GET responses are pushed by HubspotRequestAction; the record a write returns is pushed here
    if (!method.equals("GET") && sub.getItem().getNames().length > 0) processRecord(sub.getItem());
  }

  /** The JSON body of the column values among the inputs (without the one named). */
  private String body(String except) throws LookupException {
    JsonElement root = new JsonElement("root", JsonElement.TYPE_OBJECT, null);
    ResultItem in = callerContext.getInputItem();
    for (String column : in.getNames()) {
      String value = in.getValue(column);
      // Control inputs are matched in lower case, the excluded name ignoring case; e.g. inputs
      // Table, sys_id and short_description with except sys_id give a body of short_description
      // only.
      if (CONTROL.contains(column.toLowerCase()) || column.equalsIgnoreCase(except)) continue;
      // A null value is added with the text null and the int type, any other value as a string.
      root.addChild(value == null ? new JsonElement(column, "null", JsonElement.TYPE_INT) : new JsonElement(column, value, JsonElement.TYPE_STRING));
    }
    StringBuilder json = new StringBuilder();
    root.appendJson("", json, false);
    return json.toString();
  }

  private void row(String name, String value) throws LookupException {
    callerContext.setItem(new ResultItem());
    callerContext.setOutput(name, value);
    callerContext.pushItem();
  }

  public void processRecord(ResultItem item) throws LookupException {
    if (name.equals("listtables")) {
      String table = listedName(item.getValue("name"));
      // With no Tables entries every table is listed; otherwise a table matches by its listed or
      // its raw name, ignoring case.
      boolean listed = tables.length == 0;
      for (String t : tables) listed |= t.equalsIgnoreCase(table) || t.equalsIgnoreCase(item.getValue("name"));
      if (!listed) return;
      callerContext.setOutput("Id", table);
      callerContext.setOutput("TableName", table);
      callerContext.setOutput("SchemaName", "ServiceNow");
      callerContext.setOutput("CatalogName", "ServiceNow");
      callerContext.setOutput("Type", "TABLE");
    } else if (name.equals("testconnection")) {
      // The fetched row is dropped; executeRequest pushes the Success row itself.
      return;
    } else {
      callerContext.setItem(item);
    }
    callerContext.pushItem();
  }

  /**
   * Writes TableName.rsd into Location: the table's columns as attrs, and for each method the
   * operation that runs it on the table. Pushes Result (Success or Failure) and SchemaFile.
   */
  private void createSchema(String table) throws LookupException {
    String location = callerContext.getConnection().getProperty("Location");
    // Both the table name and the Location property are required; null or empty fails.
    if (StringUtil.isNullOrEmpty(table) || StringUtil.isNullOrEmpty(location)) throw new LookupException(name, "CreateSchema needs TableName and the Location folder.");
    StringBuilder s = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n  <rsb:info title=\"" + xml(table)
        + "\" desc=\"" + xml(StringUtil.defaultIfNull(callerContext.getInput("TableDescription"), "")) + "\">\n");
    // A failure to read the columns is thrown, unlike a failure to write the file below.
    try {
      for (ColumnInfo c : ((DefaultProviderConnection) callerContext.getConnection()).getColumns(table)) {
        s.append("    <attr name=\"").append(xml(c.getName())).append("\" xs:type=\"").append(c.getDataType()).append("\"/>\n");
      }
    } catch (Exception ex) {
      throw new LookupException(name, BaseException.describe(ex));
    }
    s.append("  </rsb:info>\n  <rsb:set attr=\"Table\" value=\"").append(xml(table)).append("\"/>\n");
    // Each method script pushes servicenowado plus the verb, e.g. GET pushes servicenowadoSelect
    // and MERGE pushes servicenowadoUpdate, names create accepts.
    for (String[] m : new String[][] { {"GET", "Select"}, {"POST", "Insert"}, {"MERGE", "Update"}, {"DELETE", "Delete"} }) {
      s.append("  <rsb:script method=\"").append(m[0]).append("\">\n    <rsb:push op=\"servicenowado").append(m[1]).append("\"/>\n  </rsb:script>\n");
    }
    // e.g. Location /data/schemas and table incident give /data/schemas/incident.rsd.
    File file = new File(location, table + ".rsd");
    int result = ResultCodes.SUCCESS;
    try {
      // Files.write with no options creates or overwrites the file; an IOException is logged and
      // reported as Failure instead of thrown.
      Files.write(file.toPath(), s.append("</rsb:script>\n").toString().getBytes("UTF-8"));
    } catch (IOException ex) {
      callerContext.getConnection().log("CreateSchema: " + BaseException.describe(ex), 1);
      result = ResultCodes.FAILURE;
    }
    callerContext.setItem(new ResultItem());
    callerContext.setOutput("Result", result == ResultCodes.SUCCESS ? "Success" : "Failure");
    callerContext.setOutput("SchemaFile", file.getPath());
    callerContext.pushItem();
  }

  private static String xml(String text) {
    // The ampersand goes first so the entities added next are not escaped again; e.g. a<b&"c"
    // becomes a&lt;b&amp;&quot;c&quot;.
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }

  private static String enc(String value) {
    return StringUtil.encode(StringUtil.defaultIfNull(value, ""));
  }

  /** GetOAuthAccessToken (password grant, or code grant with the input Verifier), GetOAuthAuthorizationURL, RefreshOAuthAccessToken. */
  private void oauth(String operation) throws LookupException {
    ProviderConnection c = callerContext.getConnection();
    String id = StringUtil.defaultIfNull(c.getProperty("OAuthClientId"), ""), secret = StringUtil.defaultIfNull(c.getProperty("OAuthClientSecret"), "");
    String callback = enc(callerContext.getInput("CallbackUrl"));
    if ("GetOAuthAuthorizationURL".equalsIgnoreCase(operation)) {
      row("URL", root(c) + "oauth_auth.do?response_type=code&client_id=" + enc(id) + "&redirect_uri=" + callback + "&state=" + enc(callerContext.getInput("State")));
    } else if ("RefreshOAuthAccessToken".equalsIgnoreCase(operation)) {
      workContext.setInput("client_id", id);
      workContext.setInput("client_secret", secret);
      workContext.setInput("OAuthRefreshToken", callerContext.getInput("OAuthRefreshToken"));
      // OAuthRefreshHandler runs with workContext, which carries the client credentials and
      // refresh token set just above.
      callerContext.call(new OAuthRefreshHandler(), workContext, this);
    } else if ("GetOAuthAccessToken".equalsIgnoreCase(operation)) {
      String grant = callerContext.getInput("Grant_Type");
      RestClient client = new RestClient(c);
      client.setContentType("application/x-www-form-urlencoded");
      // Grant_Type code or authorization_code, ignoring case, sends the Verifier input as the
      // code; any other value, null included, sends the password grant from the Username and
      // Password properties.
      client.setPostData(("code".equalsIgnoreCase(grant) || "authorization_code".equalsIgnoreCase(grant)
          ? "grant_type=authorization_code&code=" + enc(callerContext.getInput("Verifier")) + "&redirect_uri=" + callback
          : "grant_type=password&username=" + enc(c.getProperty("Username")) + "&password=" + enc(c.getProperty("Password")))
          + "&client_id=" + enc(id) + "&client_secret=" + enc(secret));
      JsonResponseParser parser = new JsonResponseParser(new OperationContext(c, workContext.getInputItem(), this));
      // The token response is read by OAuthRefreshHandler as the parser's listener.
      parser.setListener(new OAuthRefreshHandler());
      parser.parse(client.post(root(c) + "oauth_token.do"));
    } else {
      throw new LookupException(name, "The operation " + operation + " is not known.");
    }
  }
}
