package PelvoRia;

/**
 * A node that may stand over a star: a column, or an aggregate function such as COUNT(*).
 */
public interface StarColumn {
  /** For a column, whether a table qualifies it; for an aggregate, whether it takes * as its argument. */
  boolean isQualified();
}
