package PelvoRia;

/**
 * An operand with a fixed value.
 */
public class ConstantExpression extends Operand {
  private final Value value;

  public ConstantExpression(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }
}
