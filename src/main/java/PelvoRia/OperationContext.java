package PelvoRia;

/**
 * The context an operation runs in: its input values, the current item it builds or parses, the
 * receiver of the items it pushes, and the provider connection.
 */
public class OperationContext {
  private final ProviderConnection connection;
  private final ResultItem input;
  private final RecordReceiver receiver;
  private ResultItem item = new ResultItem();

  public OperationContext(ProviderConnection connection, ResultItem input, RecordReceiver receiver) {
    this.connection = connection;
    this.input = input;
    this.receiver = receiver;
  }

  public ProviderConnection getConnection() {
    return connection;
  }

  /** The input value (names ignore case, "name#n" is the n-th value), or null. */
  public String getInput(String name) {
    return input.getValue(name);
  }

  public void setInput(String name, String value) throws LookupException {
    input.setValue(name, value);
  }

  public int getInputCount(String name) {
    return input.getValueCount(name);
  }

  public ResultItem getInputItem() {
    return input;
  }

  public ResultItem getItem() {
    return item;
  }

  public void setItem(ResultItem item) {
    this.item = item;
  }

  public void setOutput(String name, String value) throws LookupException {
    item.setValue(name, value);
  }

  /** Hands a copy of the current item to the receiver, as one result row. */
  public void pushItem() throws LookupException {
    if (receiver != null) receiver.processRecord(item.copy());
  }

  /** Runs an operation on the inputs of another context; each item it pushes reaches the listener. */
  public void call(Operation op, OperationContext in, RecordReceiver listener) throws LookupException {
    op.executeRequest(new OperationContext(connection, in.input, listener));
  }
}
