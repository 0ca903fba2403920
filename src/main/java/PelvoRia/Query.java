package PelvoRia;

/**
 * A statement that reads rows.
 */
public abstract class Query extends SqlStatement implements QueryNode {

  protected Query(StatementContext context) {
    super(context);
  }

  public abstract boolean hasJoins();

  /** The select list (every item is a Clause). */
  @SuppressWarnings("unchecked")
  public NodeList<Clause> getColumns() {
    return (NodeList) items;
  }

  public NodeList<Clause> getSelect() {
    return getColumns();
  }

  public Condition getWhere() {
    return condition;
  }
}
