package PelvoRia;

/**
 * A value-giving node of a statement: a column, a constant, a function, a condition, ...
 */
public abstract class Operand extends Expression {

  /** The typed value of a literal; null for any other operand. */
  public LiteralInfo getLiteralInfo() {
    return null;
  }
}
