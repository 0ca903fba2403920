package PelvoRia;

/**
 * The logical condition the parser builds for AND, OR and NOT.
 */
public class ThetaExpression extends LogicalExpression {

  public ThetaExpression(Operand left, LogicalOperator operator, Operand right) {
    super(left, operator, right);
  }
}
