package PelvoRia;

/**
 * A condition in the resolution tree: of WHERE, of the ON of a join, or (grouped) of HAVING.
 */
public abstract class ConditionResolution extends Resolution {
  final Condition condition;
  /** The join whose ON condition this is, or null. */
  final JoinNode join;
  final boolean grouped;

  protected ConditionResolution(Condition condition, Expression parent, JoinNode join, boolean grouped) {
    super(parent);
    this.condition = condition;
    this.join = join;
    this.grouped = grouped;
  }

  public void setLeft(Resolution left) {
    set(0, left);
  }

  public void setRight(Resolution right) {
    set(1, right);
  }

  private void set(int i, Resolution child) {
    while (children == null || children.size() <= i) addChild(null, child);
    children.set(i, child);
    child.parent = this;
  }

  public boolean isHidden() {
    return !grouped;
  }

  public String getText() {
    return condition.toString();
  }
}
