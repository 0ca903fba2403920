package PelvoRia;

/**
 * What a statement runs with: the provider connection and the parameter values.
 */
public class ExecutionContext {
  private final ProviderConnection connection;
  private final Object[] parameters;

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
}
