/*
 * Wraps a single operand for subclasses; toString prints only that operand, or "null" when it is
 * absent.
 */
package PelvoRia;

/**
 * A condition over one operand.
 */
public abstract class RangeCondition extends Condition {
  private final Operand operand;

  protected RangeCondition(Operand operand) {
    this.operand = operand;
  }

  public Operand getOperand() {
    return operand;
  }

  public String toString() {
    return String.valueOf(operand);
  }
}
