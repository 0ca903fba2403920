package PelvoRia;

/**
 * UPDATE t SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends SqlStatement {

  public UpdateStatement(StatementContext context) {
    super(context);
  }

  public void execute(ExecutionContext cx) throws Exception {
    change(cx, "UPDATE", values(provider(cx)));
  }
}
