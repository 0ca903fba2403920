package PelvoRia;

import java.util.List;

/**
 * DISTINCT over its children: the select items of SELECT DISTINCT, or the argument of an aggregate.
 */
public class DistinctResolution extends Resolution {

  public DistinctResolution(Expression parent) {
    super(parent);
  }

  /** The value of the one child, or the list of the values of several. */
  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    List<Object> values = values(b, row, group);
    return values.size() == 1 ? values.get(0) : values;
  }

  public String getText() {
    return "DISTINCT " + super.getText();
  }
}
