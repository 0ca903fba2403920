package PelvoRia;

/**
 * One link of a FROM chain: the kind of join, the next table and the ON condition.
 */
public class JoinNode {
  private final JoinType type;
  private final Column next;
  private final Condition condition;

  public JoinNode(JoinType type, Column next, Condition condition) {
    this.type = type;
    this.next = next;
    this.condition = condition;
  }

  public JoinType getJoinType() {
    return type;
  }

  public Column getNext() {
    return next;
  }

  public Condition getCondition() {
    return condition;
  }
}
