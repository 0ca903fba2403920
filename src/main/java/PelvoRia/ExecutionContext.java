package PelvoRia;

/**
 * What a statement runs with: the provider connection and the parameter values; and what it gives
 * back.
 */
public class ExecutionContext {
  private final ProviderConnection connection;
  private final Object[] parameters;
  private ResultData result;

  public ExecutionContext(ProviderConnection connection, Object[] parameters) {
    this.connection = connection;
    this.parameters = parameters;
  }

  public ProviderConnection getConnection() {
    return connection;
  }

  public Object[] getParameters() {
    return parameters;
  }

  /** The rows or the update count the statement gave; null when it gave neither. */
  public ResultData getResult() {
    return result;
  }

  public void setResult(ResultData result) {
    this.result = result;
  }
}
