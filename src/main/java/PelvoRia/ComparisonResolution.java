/*
 * Evaluates one comparison for the current row. The left child is evaluated first, then the right
 * child as a list of values: subquery rows, an IN list, or a single value. Each value is tested
 * with test, and the results are combined as ANY or ALL.
 */
package PelvoRia;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A comparison: =, <>, <, <=, >, >=, LIKE, IN (a list or a subquery), IS NULL; ANY, SOME and ALL compare with each
 * row of a subquery. It gives TRUE, FALSE, or null when a side is null.
 */
public class ComparisonResolution extends ConditionResolution {

  public ComparisonResolution(ComparisonCondition c, Expression parent, JoinNode join, boolean grouped) {
    super(c, parent, join, grouped);
  }

  @SuppressWarnings("unchecked")
  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    ComparisonExpression c = (ComparisonExpression) condition;
    ComparisonOperator op = c.getOperator();
    Object left = children.get(0).value(b, row, group);
    // IS only checks for null: it gives true when the left value is null or an empty string, and
    // the right child is never evaluated.
    if (op == ComparisonOperator.IS) return left == null || "".equals(left);
    Resolution r = children.get(1);
    // Subquery rows are used only for IN or a modifier; a bare scalar subquery is evaluated as one
    // value.
    boolean many = op == ComparisonOperator.IN || c.getModifier() != null;
    List<Object> rights = many && r instanceof SubqueryResolution ? ((SubqueryResolution) r).rows()
        : r instanceof InResolution && ((InResolution) r).isList() ? (List<Object>) r.value(b, row, group)
        : Collections.singletonList(r.value(b, row, group));
    boolean all = "ALL".equals(c.getModifier());
    // ALL starts from true and returns false at the first false; otherwise the loop starts from
    // false and returns true at the first true. A null test makes the result null unless a later
    // value settles it. For example, 5 > ALL (3, null) gives null, and 5 > ALL (3, 7) gives false.
    Boolean result = all;
    for (Object right : rights) {
      Boolean t = test(op, left, right);
      if (t == null) result = null;
      else if (t != all) return t;
    }
    return result;
  }

  private static Boolean test(ComparisonOperator op, Object left, Object right) {
    if (left == null || right == null) return null;
    if (op == ComparisonOperator.LIKE) {
      // Turns SQL wildcards into regex outside the quoted text: 'a_c%' becomes \Qa\E.\Qc\E.*\Q\E,
      // which matches the whole left text without regard to case.
      String p = Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
      return Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(left.toString()).matches();
    }
    int d = ResultBuilder.compare(left, right);
    switch (op) {
      case NOT_EQUAL: return d != 0;
      case SMALLER: return d < 0;
      case SMALLER_EQUAL: return d <= 0;
      case BIGGER: return d > 0;
      case BIGGER_EQUAL: return d >= 0;
      // EQUAL and IN both end up here.
      default: return d == 0;
    }
  }
}
