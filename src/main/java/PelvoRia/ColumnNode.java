package PelvoRia;

import java.util.List;

/**
 * A column in the resolution tree: the column as written, the FROM item it is bound to (a qualified column starts
 * bound to its qualifier) and its place in the resolver's node map.
 */
public abstract class ColumnNode extends Resolution implements StarColumn, Cloneable {
  final ColumnOperand syntax;
  private Column column;
  private int tableIndex;
  private int position = -1;
  private SelectResolver.NodeMap.NodeBucket bucket;

  protected ColumnNode(ColumnOperand syntax, Expression parent) {
    super(parent);
    this.syntax = syntax;
    this.column = syntax.table;
  }

  public String getName() {
    return syntax.getColumnName();
  }

  public String getColumnName() {
    return getName();
  }

  /** The table name of the FROM item (or qualifier) the column is bound to. */
  public String getTableName() {
    return column == null ? null : column.getTableName();
  }

  public Column getColumn() {
    return column;
  }

  public void setColumn(Column column) {
    this.column = column;
  }

  public boolean isQualified() {
    return syntax.table != null;
  }

  /** A star in an aggregate, as in COUNT(*): it stands for the rows, so one table is enough. */
  public boolean isStar() {
    return "*".equals(getName()) && isAggregated();
  }

  /** Whether the column lies in HAVING (outside an aggregate), where select-item aliases stand for the items. */
  public boolean isAliased() {
    for (Expression e = parent; e != null && !(e instanceof AggregateResolution); e = e.getParent()) {
      if (e instanceof ConditionResolution) return ((ConditionResolution) e).grouped;
    }
    return false;
  }

  public int getTableIndex() {
    return tableIndex;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public SelectResolver.NodeMap.NodeBucket getBucket() {
    return bucket;
  }

  /** The same column with the given result index and bucket. */
  public ColumnNode copy(int tableIndex, SelectResolver.NodeMap.NodeBucket bucket) {
    try {
      ColumnNode c = (ColumnNode) clone();
      c.tableIndex = tableIndex;
      c.bucket = bucket;
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Binds this column to what the target column is bound to. */
  public void bindTo(ColumnNode target) {
    this.column = target.getColumn();
  }

  /** Whether both name the same column of the same FROM item. */
  public boolean sameAs(ColumnNode other) {
    return getName().equalsIgnoreCase(other.getName()) && column != null && other.column != null
        && column.getAlias().equalsIgnoreCase(other.column.getAlias());
  }

  public String getText() {
    return syntax.toString();
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) {
    return b.column(this, row);
  }

  String getType(ResultBuilder b) {
    return b.info(this).getDataType();
  }
}
