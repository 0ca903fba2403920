/*
 * Evaluates AND, OR and NOT under SQL three-valued logic, with null standing for UNKNOWN.
 */
package PelvoRia;

import java.util.List;

/**
 * AND, OR and NOT (whose missing left side the resolver makes TRUE), with the three values of SQL logic.
 */
public class LogicalResolution extends ConditionResolution {

  public LogicalResolution(LogicalCondition c, Expression parent, JoinNode join, boolean grouped) {
    super(c, parent, join, grouped);
  }

  /**
   * Both children are evaluated before the operator is checked, and NOT reads only the right one.
   */
  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    Boolean left = ResultBuilder.truth(children.get(0).value(b, row, group));
    Boolean right = ResultBuilder.truth(children.get(1).value(b, row, group));
    switch (((LogicalCondition) condition).getOperator()) {
      case Not:
        return right == null ? null : !right;
      case Or:
        if (Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right)) return true;
        return left == null || right == null ? null : false;
      // The default branch computes AND: one FALSE side decides false even beside UNKNOWN, so
      // FALSE AND null gives false.
      default:
        if (Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right)) return false;
        return left == null || right == null ? null : true;
    }
  }
}
