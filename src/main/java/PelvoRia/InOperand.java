package PelvoRia;

import java.util.Arrays;

/**
 * The list of values on the right of IN: "(1, 2, 3)".
 */
public class InOperand extends Operand {
  private final Operand[] operands;

  public InOperand(Operand[] operands) {
    this.operands = operands;
  }

  public Operand[] getOperands() {
    return operands;
  }

  public String toString() {
    String s = Arrays.asList(operands).toString();
    return "(" + s.substring(1, s.length() - 1) + ")";
  }
}
