package PelvoRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the resolution tree of a query, which a ResultBuilder evaluates over the rows.
 */
public abstract class Resolution extends Expression {

  protected Resolution(Expression parent) {
    this.parent = parent;
  }

  /** Adds a child node (no key is used) and makes this node its parent. */
  public void addChild(String key, Resolution child) {
    if (children == null) children = new ArrayList<Resolution>();
    children.add(child);
    child.parent = this;
  }

  /** The value of the node for the row (an array of one table row per FROM item) in its group of rows. */
  abstract Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception;

  /** The values of the children. */
  List<Object> values(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    List<Object> values = new ArrayList<Object>();
    if (children != null) for (Resolution c : children) values.add(c.value(b, row, group));
    return values;
  }

  /** The data type of the value, as ColumnInfo names it. */
  String getType(ResultBuilder b) throws Exception {
    return "string";
  }

  /** The texts of the children, separated by commas. */
  public String getText() {
    StringBuilder s = new StringBuilder();
    if (children != null) for (Resolution c : children) s.append(s.length() == 0 ? "" : ", ").append(c.getText());
    return s.toString();
  }
}
