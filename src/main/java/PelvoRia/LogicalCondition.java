package PelvoRia;

/**
 * left AND right, left OR right, NOT right, EXISTS right.
 */
public abstract class LogicalCondition extends Condition {
  private final Operand left, right;
  private final LogicalOperator operator;

  protected LogicalCondition(Operand left, LogicalOperator operator, Operand right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  /** Null for NOT and EXISTS. */
  public Operand getLeft() {
    return left;
  }

  public Operand getRight() {
    return right;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public String toString() {
    String op = operator.name().toUpperCase();
    return left == null ? op + " " + right : "(" + left + " " + op + " " + right + ")";
  }
}
