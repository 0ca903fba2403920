package PelvoRia;

import java.util.LinkedHashMap;
import java.util.Map;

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

  /** Runs the procedure's script with the inputs; the items it pushes are the rows, under its outputs. */
  public void execute(ExecutionContext cx) throws Exception {
    DefaultProviderConnection c = provider(cx);
    if (c.getProcedure(procedure) == null) throw new LookupException(procedure, "The stored procedure " + procedure + " is not known.");
    Map<String, String> in = new LinkedHashMap<String, String>();
    for (Map.Entry<String, Operand> e : inputs.entrySet()) in.put(e.getKey(), text(e.getKey(), e.getValue()));
    cx.setResult(rows(c.getColumns(procedure), null, c.run(procedure, null, in), procedure));
  }
}
