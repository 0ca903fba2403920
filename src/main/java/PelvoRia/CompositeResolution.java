package PelvoRia;

import java.util.List;

/**
 * An operand that stands as a condition by itself (e.g. a function giving 1 or 0): its truth.
 */
public class CompositeResolution extends ConditionResolution {

  public CompositeResolution(RangeCondition c, Expression parent, JoinNode join, boolean grouped) {
    super(c, parent, join, grouped);
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    return ResultBuilder.truth(children.get(0).value(b, row, group));
  }
}
