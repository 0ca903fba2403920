package PelvoRia;

/**
 * A node of a SQL syntax tree. Its toString gives the node's SQL text.
 */
public abstract class Expression {
}
