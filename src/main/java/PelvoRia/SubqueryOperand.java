package PelvoRia;

/**
 * A subquery used as an operand.
 */
public class SubqueryOperand extends Operand {
  private final SqlStatement select;

  public SubqueryOperand(SqlStatement select) {
    this.select = select;
  }

  public SqlStatement getSelect() {
    return select;
  }

  public String toString() {
    return "(SELECT ...)";
  }
}
