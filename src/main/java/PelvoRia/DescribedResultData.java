package PelvoRia;

import java.util.List;

/**
 * A result that also says where it comes from.
 */
public class DescribedResultData extends ResultData {
  private final ResultDescriptor descriptor;

  public DescribedResultData(ColumnInfo[] columns, List<Object[]> rows, ResultDescriptor descriptor) {
    super(columns, rows);
    this.descriptor = descriptor;
  }

  public ResultDescriptor getDescriptor() {
    return descriptor;
  }
}
