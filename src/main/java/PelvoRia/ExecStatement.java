package PelvoRia;

import java.util.LinkedHashMap;

/**
 * EXEC or EXECUTE of a stored procedure: EXEC name [input = value, ...].
 */
public class ExecStatement extends SqlStatement {
  private final String procedure;
  final LinkedHashMap<String, Operand> inputs = new LinkedHashMap<String, Operand>();

  public ExecStatement(StatementContext context, String procedure) {
    super(context);
    this.procedure = procedure;
  }

  public String getProcedure() {
    return procedure;
  }

  /** The inputs in the order written; each value is a Literal, or a Placeholder when unbound. */
  public LinkedHashMap<String, Operand> getInputs() {
    return inputs;
  }

  public void execute(ExecutionContext cx) throws Exception {
    throw notAvailable();
  }
}
