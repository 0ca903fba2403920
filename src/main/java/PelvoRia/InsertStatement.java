package PelvoRia;

/**
 * INSERT INTO t (columns) VALUES (values), or INSERT INTO t [(columns)] SELECT ...
 */
public class InsertStatement extends SqlStatement {

  public InsertStatement(StatementContext context) {
    super(context);
  }

  public void execute(ExecutionContext cx) throws Exception {
    DefaultProviderConnection c = writable(cx);
    if (base != null) throw new LookupException("SQL", "INSERT with a SELECT is not supported.");
    c.run(getTableName(), "INSERT", values(c));
    cx.setResult(new ResultData(1));
  }
}
