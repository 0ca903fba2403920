package PelvoRia;

/**
 * left operator [ANY|ALL|SOME] right, e.g. "a = 1", "a LIKE 'x%'", "a IN (1, 2)", "a IS NULL".
 */
public class ComparisonExpression extends ComparisonCondition {
  private final ComparisonOperator operator;
  private final String modifier;

  public ComparisonExpression(Operand left, LogicOperator logic, String modifier, Operand right) {
    super(left, right);
    this.operator = (ComparisonOperator) logic;
    this.modifier = modifier;
  }

  public LogicOperator getLogic() {
    return operator;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  /** ANY, ALL or SOME before the right side, or null. */
  public String getModifier() {
    return modifier;
  }

  public String toString() {
    return getLeft() + " " + operator.symbol + " " + (modifier == null ? "" : modifier + " ") + getRight();
  }
}
