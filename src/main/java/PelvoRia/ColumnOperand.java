package PelvoRia;

/**
 * A column used as an operand or a select item.
 */
public class ColumnOperand extends Column {

  public ColumnOperand(TableReference table, String column, String alias, Operand value) {
    super(null, null, alias, column, null, table, null, value);
  }

  /** The name of the qualifying table, or null when unqualified. */
  public String getTableName() {
    return table == null ? null : table.getName();
  }
}
