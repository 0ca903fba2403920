package PelvoRia;

import java.util.List;

/**
 * A node of a SQL syntax tree, or of the resolution tree that SelectResolver builds from one. Its toString gives
 * the node's SQL text. The flags tell the clause a resolved node stands in; a node answers as its parent does.
 */
public abstract class Expression {
  Expression parent;
  List<Resolution> children;

  public Expression getParent() {
    return parent;
  }

  /** The child nodes, or null when there are none. */
  public List<Resolution> getChildren() {
    return children;
  }

  /** Puts the replacement in the place of the old child, if it is one. */
  public void replaceChild(Resolution old, Resolution replacement) {
    int i = children == null ? -1 : children.indexOf(old);
    if (i < 0) return;
    children.set(i, replacement);
    replacement.parent = this;
  }

  /** The SQL text of the node. */
  public String getText() {
    return toString();
  }

  /** Whether the node lies in an aggregate function. */
  public boolean isAggregated() {
    return parent != null && parent.isAggregated();
  }

  /** Whether the node lies in a WHERE or ON condition. */
  public boolean isHidden() {
    return parent != null && parent.isHidden();
  }

  /** Whether the node lies in GROUP BY. */
  public boolean isWildcard() {
    return parent != null && parent.isWildcard();
  }

  /** Whether the node lies in ORDER BY or GROUP BY, where select-item numbers and aliases stand for the items. */
  public boolean hasTable() {
    return parent != null && parent.hasTable();
  }
}
