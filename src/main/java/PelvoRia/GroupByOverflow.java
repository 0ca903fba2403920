package PelvoRia;

import java.util.LinkedList;
import java.util.List;

/**
 * The node over the expressions of GROUP BY or of ORDER BY; its value is the list of theirs. It holds both lists
 * of the query: the GROUP BY one takes the ORDER BY items when they are not aggregated, and the GROUP BY columns
 * that they name are then recorded on it.
 */
public class GroupByOverflow extends Resolution {
  final NodeList<Operand> groupBy;
  final NodeList<OrderItem> orderBy;
  final LinkedList<ColumnNode> groupColumns = new LinkedList<ColumnNode>();

  public GroupByOverflow(NodeList<Operand> groupBy, NodeList<OrderItem> orderBy) {
    super(null);
    this.groupBy = groupBy;
    this.orderBy = orderBy;
  }

  /** Records a GROUP BY column named by an ORDER BY item; they come from the last ORDER BY item back. */
  public void addGroupColumn(ColumnNode column) {
    groupColumns.addFirst(column);
  }

  /** Whether this is the ORDER BY node: with no GROUP BY, or when ORDER BY is aggregated (the GROUP BY one then has no ORDER BY items). */
  boolean orders(boolean aggregated) {
    return groupBy.isEmpty() || aggregated && orderBy != null;
  }

  /** ORDER BY answers as GROUP BY too in a grouped query: with both lists given, the two nodes look alike. */
  public boolean isWildcard() {
    return !groupBy.isEmpty();
  }

  public boolean hasTable() {
    return true;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    return values(b, row, group);
  }
}
