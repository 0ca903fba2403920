package PelvoRia;

/**
 * Builds a copy of a statement with some of its parts replaced.
 */
public class StatementBuilder {
  private SqlStatement statement;

  public void from(SqlStatement source) {
    statement = (SqlStatement) source.clone();
  }

  public void setCondition(Condition condition) {
    statement.condition = condition;
  }

  public void setSelectItems(ItemList<SelectItem> items) {
    statement.items = items;
  }

  public SqlStatement build() {
    return statement;
  }
}
