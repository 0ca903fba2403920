package PelvoRia;

/**
 * A query with joins, ordering and paging.
 */
public abstract class JoinQuery extends Query {
  int limit = -1, offset = -1;
  final NodeList<OrderItem> orderBy = new NodeList<OrderItem>();
  final NodeList<JoinClause> joins = new NodeList<JoinClause>();

  protected JoinQuery(StatementContext context) {
    super(context);
  }

  /** Whether JOIN clauses are written. */
  public boolean hasJoins() {
    return !joins.isEmpty();
  }

  /** The LIMIT, or -1. */
  public int getLimit() {
    return limit;
  }

  /** The OFFSET, or -1. */
  public int getOffset() {
    return offset;
  }

  public NodeList<OrderItem> getOrderBy() {
    return orderBy;
  }

  /** The JOIN clauses in the order written. */
  public NodeList<JoinClause> getJoins() {
    return joins;
  }
}
