package PelvoRia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the instance operations: the caller's context, a working context for the requests
 * they make, and the references found for each table.
 */
public abstract class InstanceOperation implements Operation {
  /** The working context: BaseUrl (the Table API, ending in "/") and accesstoken. */
  protected OperationContext workContext;
  /** The caller's context. */
  protected OperationContext callerContext;
  /** Per table, its references as "referenced table,column". */
  protected Hashtable<String, ArrayList<String>> referencesByTable;

  /** The instance root: Instance itself when it is an http(s) URL, else its service-now.com host. */
  public static String root(ProviderConnection connection) {
    String instance = StringUtil.defaultIfNull(connection.getProperty("Instance"), "").trim();
    if (!instance.startsWith("http://") && !instance.startsWith("https://")) return "https://" + instance + ".service-now.com/";
    return instance.endsWith("/") ? instance : instance + "/";
  }

  /** The name a table is listed under: sys_ tables become system_. */
  public static String listedName(String table) {
    return table != null && table.startsWith("sys_") ? "system_" + table.substring(4) : table;
  }

  /** The instance's name of a listed table. */
  public static String instanceName(String table) {
    return table != null && table.startsWith("system_") ? "sys_" + table.substring(7) : table;
  }

  /** Sets up the contexts for a call. */
  protected void setUp(OperationContext caller) throws LookupException {
    callerContext = caller;
    referencesByTable = new Hashtable<String, ArrayList<String>>();
    ProviderConnection connection = caller.getConnection();
    workContext = new OperationContext(connection, new ResultItem(), null);
    workContext.setInput("BaseUrl", root(connection) + "api/now/table/");
    workContext.setInput("accesstoken", connection.getProperty("OAuthAccessToken"));
  }

  /** Records a reference column of a sys_dictionary row under the table asked for, a parent's column included. */
  protected void addReference(ResultItem row) throws LookupException {
    String table = listedName(callerContext.getInput("tablename"));
    if (!referencesByTable.containsKey(table)) referencesByTable.put(table, new ArrayList<String>());
    referencesByTable.get(table).add(listedName(row.getValue("reference")) + "," + row.getValue("element"));
  }
}
