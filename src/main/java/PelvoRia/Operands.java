/*
 * Classifies an operand: isLiteral is true only for a Literal instance.
 */
package PelvoRia;

/**
 * Operand helpers.
 */
public class Operands {

  public static boolean isLiteral(Operand operand) {
    return operand instanceof Literal;
  }
}
