package PelvoRia;

/**
 * The kinds of literal.
 */
public enum LiteralType {
  NULL, NUMBER, BOOLEAN, STRING
}
