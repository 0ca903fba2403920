package PelvoRia;

/**
 * A column as written: "[qualifier.]name [AS alias]", "*" or "qualifier.*". In INSERT and UPDATE
 * it also carries the value assigned to it.
 */
public class ColumnReference extends ColumnOperand {

  public ColumnReference(TableReference qualifier, String column, String alias, Operand value) {
    super(qualifier, column, alias, value);
  }

  public ColumnReference(TableReference qualifier, String column, Operand value) {
    this(qualifier, column, null, value);
  }

  public TableReference getQualifier() {
    return table;
  }

  public TableReference getTable() {
    return table;
  }

  public boolean hasAlias() {
    return getAlias() != null;
  }

  /** The value assigned to the column, or null. */
  public Operand getValue() {
    return value;
  }
}
