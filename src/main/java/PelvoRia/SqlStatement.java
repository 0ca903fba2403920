package PelvoRia;

/**
 * A parsed SQL statement. SqlParser.parse builds it; it runs in an ExecutionContext.
 */
public abstract class SqlStatement implements Cloneable {
  StatementContext context;
  TableReference table;
  ItemList<SelectItem> items;
  Condition condition;
  SqlStatement base;

  public SqlStatement(StatementContext context) {
    this.context = context;
  }

  protected void copyFrom(SqlStatement other) {
    context = other.context;
    table = other.table;
    items = other.items;
    condition = other.condition;
    base = other.base;
  }

  /** A copy that shares the parts of this statement. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public abstract void execute(ExecutionContext cx) throws Exception;

  /** The WHERE condition, or null. */
  public Condition getCondition() {
    return condition;
  }

  /** The select list, or the columns that INSERT and UPDATE assign (with their values). */
  public ItemList<SelectItem> getSelectItems() {
    return items;
  }

  /** The (first) table of the statement. */
  public TableReference getTable() {
    return table;
  }

  public String getTableName() {
    return table == null ? null : table.getName();
  }

  /** The SELECT that gives the rows of INSERT INTO t SELECT ..., else null. */
  public SqlStatement getBaseReference() {
    return base;
  }

  /** The error of a statement whose run needs the table scripts, which are not joined yet. */
  static LookupException notAvailable() {
    return new LookupException("SQL", "Running this statement is not available yet.");
  }
}
