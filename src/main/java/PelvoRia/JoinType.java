package PelvoRia;

/**
 * The kinds of join.
 */
public enum JoinType {
  INNER, LEFT
}
