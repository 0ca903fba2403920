package PelvoRia;

/**
 * Where a result comes from: the table (or procedure) it was read from.
 */
public class ResultDescriptor {
  private final String tableName;

  public ResultDescriptor(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }
}
