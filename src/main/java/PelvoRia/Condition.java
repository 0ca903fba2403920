package PelvoRia;

/**
 * A node that gives true or false: a WHERE, HAVING or ON condition.
 */
public abstract class Condition extends Operand {
}
