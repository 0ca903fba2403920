package PelvoRia;

/**
 * A "[LEFT|INNER] JOIN table ON condition" as written.
 */
public class JoinClause extends JoinNode {

  public JoinClause(JoinType type, TableReference table, Condition condition) {
    super(type, table, condition);
  }

  public TableReference getTable() {
    return (TableReference) getNext();
  }

  public String getTableName() {
    return getNext().getName();
  }
}
