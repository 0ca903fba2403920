/*
 * Holds the left and right operands of a comparison, fixed at construction; subclasses add the
 * operator.
 */
package PelvoRia;

/**
 * A condition that compares two operands.
 */
public abstract class ComparisonCondition extends Condition {
  private final Operand left, right;

  protected ComparisonCondition(Operand left, Operand right) {
    this.left = left;
    this.right = right;
  }

  public Operand getLeft() {
    return left;
  }

  public Operand getRight() {
    return right;
  }
}
