package PelvoRia;

/**
 * A stored procedure: its name and its inputs.
 */
public class ProcedureInfo {
  private final String name;
  private final ColumnInfo[] inputs;

  public ProcedureInfo(String name, ColumnInfo[] inputs) {
    this.name = name;
    this.inputs = inputs;
  }

  public String getName() {
    return name;
  }

  public ColumnInfo[] getInputs() {
    return inputs;
  }
}
