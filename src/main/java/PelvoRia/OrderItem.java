package PelvoRia;

/**
 * An ORDER BY item: an expression (a column, an alias, or an ordinal as a column named by its
 * digits) and a direction.
 */
public class OrderItem {
  public enum Direction { Asc, Desc }

  private final Operand expression;
  private final Direction direction;

  public OrderItem(Operand expression, Direction direction) {
    this.expression = expression;
    this.direction = direction;
  }

  public Operand getExpression() {
    return expression;
  }

  public Direction getDirection() {
    return direction;
  }

  /** The column name of the expression, or its text. */
  public String getName() {
    return expression instanceof Column ? ((Column) expression).getColumnName() : expression.toString();
  }
}
