package PelvoRia;

import java.util.List;

/**
 * The list of an IN (named "IN"), whose value is the list of its children's values; or a function of the select
 * list or of HAVING, called as FunctionResolution calls it.
 */
public class InResolution extends FunctionResolution {

  public InResolution(String name, Expression parent) {
    super(name, parent, null);
  }

  boolean isList() {
    return name.equals("IN");
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    return isList() ? values(b, row, group) : super.value(b, row, group);
  }

  public String getText() {
    return isList() ? "IN (" + super.getText().substring(3) : super.getText();
  }
}
