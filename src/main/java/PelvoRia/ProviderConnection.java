package PelvoRia;

/**
 * The provider-level connection: its properties (names matched without regard to case), its
 * state, its log, and the work it does against the instance.
 */
public interface ProviderConnection {
  void setProperty(String name, String value);

  String getProperty(String name);

  void open() throws Exception;

  boolean isOpen();

  void close() throws Exception;

  void log(String message, int level);

  void testConnection() throws Exception;

  /** Runs one SQL statement with the values of its '?' markers. */
  ResultData execute(String sql, Object[] params) throws Exception;

  /** The stored procedure that a call statement names. */
  ProcedureInfo describeProcedure(String sql) throws Exception;
}
