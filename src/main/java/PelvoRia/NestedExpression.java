package PelvoRia;

/**
 * An operand that stands as a condition by itself, e.g. the function in "WHERE ENDSWITH(a, 'x')".
 */
public class NestedExpression extends RangeCondition {

  public NestedExpression(Operand inner) {
    super(inner);
  }

  public Operand getInner() {
    return getOperand();
  }
}
