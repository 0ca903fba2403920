package PelvoRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one statement: the columns and rows of a result, or an update count.
 */
public class ResultData {
  private final ColumnInfo[] columns;
  private final List<Object[]> rows;
  private final int updateCount;

  public ResultData(ColumnInfo[] columns, List<Object[]> rows) {
    this.columns = columns;
    this.rows = rows;
    this.updateCount = -1;
  }

  public ResultData(int updateCount) {
    this.columns = new ColumnInfo[0];
    this.rows = new ArrayList<Object[]>();
    this.updateCount = updateCount;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  /** The number of rows changed, or -1 for a result with rows. */
  public int getUpdateCount() {
    return updateCount;
  }
}
