package PelvoRia;

/**
 * The operators of logical conditions; Not and Exists have no left side.
 */
public enum LogicalOperator {
  And, Or, Not, Exists
}
