package PelvoRia;

/**
 * A statement of a table and a WHERE condition only: DELETE FROM t [WHERE condition].
 */
public class ConditionalStatement extends SqlStatement {

  public ConditionalStatement(StatementContext context) {
    super(context);
  }

  public void execute(ExecutionContext cx) throws Exception {
    change(cx, "DELETE", new java.util.HashMap<String, String>());
  }
}
