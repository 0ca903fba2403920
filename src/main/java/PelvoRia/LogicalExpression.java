package PelvoRia;

/**
 * A logical condition of the WHERE tree.
 */
public abstract class LogicalExpression extends LogicalCondition {

  protected LogicalExpression(Operand left, LogicalOperator operator, Operand right) {
    super(left, operator, right);
  }
}
