package PelvoRia;

/**
 * An item of a select list: an expression (a literal, a subquery, ...) with an optional alias.
 * Columns and functions are the subclasses.
 */
public class Clause extends Operand implements SelectItem {
  private final String name;
  private final Operand operand;
  String alias;

  public Clause(String name, Operand operand, String alias) {
    this.name = name;
    this.operand = operand;
    this.alias = alias;
  }

  /** The expression of the item; null for a column or a function. */
  public Operand getOperand() {
    return operand;
  }

  public String getAlias() {
    return alias;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return operand == null ? name : operand.toString();
  }
}
