package PelvoRia;

/**
 * INSERT INTO t (columns) VALUES (values), or INSERT INTO t [(columns)] SELECT ...
 */
public class InsertStatement extends SqlStatement {

  public InsertStatement(StatementContext context) {
    super(context);
  }

  public void execute(ExecutionContext cx) throws Exception {
    throw notAvailable();
  }
}
