package PelvoRia;

/**
 * A column of the query as the resolver first builds it.
 */
public class ColumnResolution extends ColumnNode {

  public ColumnResolution(ColumnOperand c, Expression parent) {
    super(c, parent);
  }
}
