package PelvoRia;

import java.util.TreeMap;

/**
 * The provider connection of the driver.
 */
public class DefaultProviderConnection implements ProviderConnection {
  private final String name;
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private boolean open;

  public DefaultProviderConnection(String name) {
    this.name = name;
  }

  public void setProperty(String name, String value) {
    properties.put(name, value == null ? "" : value);
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  /** Sets up the log, then marks the connection open. */
  public void open() throws Exception {
    Loggers.configure(getProperty("Logfile"), Integer.parseInt(StringUtil.defaultIfNull(getProperty("Verbosity"), "1").trim()), getProperty("MaxLogFileSize"));
    open = true;
    log(name + ": connection opened.", 2);
  }

  public boolean isOpen() {
    return open;
  }

  public void close() throws Exception {
    open = false;
  }

  public void log(String message, int level) {
    Loggers.forFile(getProperty("Logfile")).log(level, message);
  }

  public void testConnection() throws Exception {
    if (!open) throw new LookupException(name, "The connection is not open.");
  }

  public ResultData execute(String sql, Object[] params) throws Exception {
    throw new LookupException(name, "SQL is not available yet.");
  }

  public ProcedureInfo describeProcedure(String sql) throws Exception {
    throw new LookupException(name, "SQL is not available yet.");
  }
}
