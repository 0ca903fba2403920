/*
 * Holds built-in script text keyed first by an upper-cased provider name and then by an
 * upper-cased script name, in a static table filled once when the class loads. getInstance or
 * getDefault looks up one provider's inner table and hands it to a new registry object, which then
 * answers lookups through getResource, contains and getNames. Registries for the same provider
 * share the same inner table object rather than copies. An unknown provider yields a registry
 * whose own empty table makes every lookup return null and getNames return an empty array.
 */
package PelvoRia;

import java.util.Enumeration;
import java.util.Hashtable;

public class SchemaRegistry {

  /**
   * Outer keys are upper-cased provider names; values are that provider's script table.
   */
  private static Hashtable<String, Hashtable<String, String>> registry = new Hashtable<String, Hashtable<String, String>>();

  /**
   * Starts empty for each instance and is replaced by the shared provider table when getInstance
   * finds a match.
   */
  private Hashtable<String, String> tables = new Hashtable<String, String>();

  // Built-in scripts, keyed by upper-cased provider name and then by upper-cased script name
  static {
    // The inner table is put into the registry before being filled; this works because the
    // registry stores the reference, so the later puts are visible through it.
    Hashtable<String, String> loc = new Hashtable<String, String>();
    
    // Upper-casing here matches the upper-casing in getInstance, so the provider name is looked up
    // without regard to case.
    registry.put("ServiceNow".toUpperCase(), loc);
    
    // Keys are stored already upper-cased because getResource upper-cases the requested name; a
    // mixed-case key here could never be found. The file extension is part of the key, so callers
    // must include it.
    loc.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
  "  </rsb:info>" +
  "  " +
  "  <rsb:call op=\"servicenowadoTestConnection\">" +
  "    <rsb:push />" +
  "  </rsb:call>" +
  "</rsb:script>");
// Maps the GET, POST, MERGE and DELETE methods to four different ops, each given the same _input
// item.
loc.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified Service-Now List. Normally you do not use this table directly. It is used when you access data from custom lists.\">" +
  "    <input name=\"*\"                desc=\"Input varies depending on the table.\" />" +
  "    <input name=\"Table\"            desc=\"The name of the table.\" required=\"true\" />" +
  "    <input name=\"SQL\"             desc=\"Specifies the SQL query to execute against the Service-Now servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.\" />" +
  "    <input name=\"ExternalIdColumn\" desc=\"Specifies the external Id column to use if performing an Insert. If this value is specified, an upsert will be used when the insert command is called.\" />" +
  "  </rsb:info>" +
  "  " +
  "  <rsb:script method=\"GET\">" +
  "    <rsb:push op=\"servicenowadoSelect\" input=\"_input\"/>" +
  "  </rsb:script>" +
  "  <rsb:script method=\"POST\">" +
  "    <rsb:push op=\"servicenowadoInsert\" input=\"_input\"/>" +
  "  </rsb:script>" +
  "  <rsb:script method=\"MERGE\">" +
  "    <rsb:push op=\"servicenowadoUpdate\" input=\"_input\"/>" +
  "  </rsb:script>" +
  "  <rsb:script method=\"DELETE\">" +
  "    <rsb:push op=\"servicenowadoDelete\" input=\"_input\"/>" +
  "  </rsb:script>" +
  "  </rsb:script>");
// Sets a connection id attribute from the current connection before calling the close op.
loc.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that allows you to disconnect a connection.\">" +
  "  </rsb:info>" +
  "  " +
  "  <rsb:set attr=globalin.connectionid         value=\"[_connection._userconnection]\"/>" +
  "  <rsb:call op=\"servicenowCloseHttpConnection\" in=globalin>" +
  "    <rsb:push />" +
  "  </rsb:call>" +
  "</rsb:script>");
// Declares the columns the listing op returns and one TableName input.
loc.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\">" +
  "    <attr name=\"ColumnName\"     desc=\"The name of the column.\" />" +
  "    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\"     xs:type=\"boolean\" />" +
  "    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />" +
  "    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />" +
  "    <attr name=\"IsNullable\"     desc=\"Whether or not the column is nullable.\"  xs:type=\"boolean\" />" +
  "    <attr name=\"IsDBGenerated\"  desc=\"Whether or not the column will have a default value in Service-Now.\" xs:type=\"string\" />" +
  "    <attr name=\"Description\"    desc=\"The description of the column.\" />" +
  "    <input name=\"TableName\"     desc=\"The name of the table to describe.\" />" +
  "  </rsb:info>" +
  "  " +
  "  <rsb:call op=\"servicenowadoListColumns\">" +
  "    <rsb:push/>" +
  "   </rsb:call>" +
  "</rsb:script>");
loc.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"Sys_Tables\" description=\"This is a system table that provides a list of tables.\">" +
  "    \t<attr name=\"Id\"          desc=\"The Id of the column.\" />" +
  "    <attr name=\"SchemaName\"  desc=\"The name of the Schema.\" />" +
  "    <attr name=\"CatalogName\" desc=\"The name of the Catalogue.\" />" +
  "    <attr name=\"Type\"        desc=\"Type of columns\" />  " +
  "    <attr name=\"TableName\"   desc=\"The name of the table.\" />" +
  "  </rsb:info>" +
  "  " +
  "  <rsb:call op=\"servicenowadoListTables\" >" +
  "    <rsb:push />" +
  "  </rsb:call>" +
  "</rsb:script>");
// Contains only an info block with no call, so it declares a filter input but pushes no rows
// itself.
loc.put("SYS_VIEWS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "    <rsb:info title=\"Sys_Views\" description=\"This is a system table that provides a list of views.\">" +
  "      <attr name=\"TableName\" desc=\"The name of the table to filter.\" default=\"\" />" +
  "  </rsb:info>" +
  "</rsb:script>");
// The .RSB entries declare inputs and outputs like the .RSD ones but are keyed with a different
// extension.
loc.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"CreateSchema\"   desc=\"Creates a schema file for a ServiceNow entity.\">" +
  "    <input name=\"TableName\"        desc=\"The name of the table for which to create a schema.\" required=\"True\"/>" +
  "    <input name=\"SQL\"             desc=\"The query to issue to ServiceNow.\" required=\"True\"/>" +
  "    <input name=\"TableDescription\" desc=\"An optional description of the table.\"/>" +
  "    <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>" +
  "    <output name=\"SchemaFile\"  desc=\"The generated schema file.\"/>" +
  "  </rsb:info>" +
  "  <rsb:call op=\"servicenowadoCreateSchema\">" +
  "    <rsb:push/>" +
  "  </rsb:call>" +
  "</rsb:script>");
// This and the two OAuth scripts after it call the same op and differ only in the operationName
// value set beforehand and the name of the output item pushed.
loc.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "    <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from ServiceNow. \">" +
  "    <input name=\"Grant_Type\"         desc=\"Set this to password to use your username and password to obtain an access token. Use this if you do not already have a refresh token.\" default=\"password\" />" +
  "    <input name=\"CallbackUrl\"        description=\"The URL the user will be redirected to after authorizing your application.\" default=\"http://localhost:33333\" />" +
  "    <output name=\"OAuthAccessToken\"               desc=\"The OAuth token.\"/>" +
  "    <output name=\"OAuthRefreshToken\"              desc=\"The OAuth refresh token.\"/>" +
  "    <output name=\"ExpiresIn\"                      desc=\"The remaining lifetime for the access token in seconds.\"/>" +
  "  </rsb:info>" +
  "  " +
  "    <rsb:set attr=\"operationName\"           value=\"GetOAuthAccessToken\" />" +
  "    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">" +
  "    <rsb:push item=\"out\"/>" +
  "  </rsb:call>" +
  "</rsb:script>");
loc.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "\t  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the ServiceNow authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to ServiceNow.\">" +
  "\t" +
  "\t    <input name=\"CallbackUrl\"        desc=\"The URL that ServiceNow will return to after the user has authorized your app.\" default=\"http://localhost:33333\" required=\"true\"/>" +
  "    <input name=\"Grant_Type\"         desc=\"The scope or permissions you are requesting.\" default=\"password refresh_token\"/>" +
  "    " +
  "    <output name=\"URL\"               desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\"/>" +
  "  </rsb:info>" +
  "    <rsb:set attr=\"operationName\"           value=\"GetOAuthAuthorizationURL\" />" +
  "\t" +
  "    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">" +
  "    <rsb:push item=\"out\"/>" +
  "  </rsb:call>" +
  "  </rsb:script>");
loc.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with various ServiceNow services.\">" +
  "    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned with the previous access token.\" required=\"true\" />" +
  "    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from ServiceNow. This can be used in subsequent calls to other operations for this particular service.'/>" +
  "    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>" +
  "    <output name=\"ExpiresIn\"    desc='The remaining lifetime on the access token.'/>" +
  "    " +
  "  </rsb:info>" +
  "  <rsb:set attr=\"operationName\"           value=\"RefreshOAuthAccessToken\" />" +
  "    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"toout\">" +
  "    <rsb:push item=\"toout\" />" +
  "  </rsb:call>" +
  "\t</rsb:script>");
  }

  /**
   * Private so instances come only from getInstance or getDefault, which decide which table they
   * read.
   */
  private SchemaRegistry() {
  }

  public String getResource(String name) {
    String result = null;
    // Null or empty names return null without consulting the table.
    if (name == null || name.length() <=0) return result;

    // For example, "sys_tables.rsd" becomes "SYS_TABLES.RSD" and matches the built-in entry.
    String key = name.toUpperCase();

    // Hashtable never stores null values, so a present key always yields a non-null script.
    if (tables.containsKey(key)) {
      result = tables.get(key);
    }
    return result;
  }

  public boolean contains(String name) {
    // True only for a non-empty name whose upper-cased form is a key.
    return getResource(name) != null;
  }

  public String[] getNames() {
    // Order follows the Hashtable's enumeration, not the order in which scripts were added.
    Enumeration e = tables.keys();

    // Sized from the table's current count so the loop fills every slot.
    String[] names = new String[tables.size()];

    int i = 0;
    while (e.hasMoreElements()) {
      names[i++] = (String)e.nextElement(); 
    }
    return names;
  }
  
  /**
   * Always uses the same fixed provider name, so repeated calls share one script table.
   */
  public static SchemaRegistry getDefault() throws LookupException {
    return getInstance("ServiceNow");
  }

  public static SchemaRegistry getInstance(String name) throws LookupException {
    // A null name throws NullPointerException here, before any lookup.
    String key = name.toUpperCase();
    // A new object is returned on every call; only the table inside it may be shared.
    SchemaRegistry result = new SchemaRegistry();

    if (registry.containsKey(key)) {
      // Assigns the shared reference, not a copy, so every registry for this provider sees the
      // same map.
      result.tables = registry.get(key);
    }
    return result;
  }

}
