package PelvoRia;

/**
 * A named item: as a FROM item, a table (its name, its alias, and the join to the next table);
 * as a ColumnOperand, a column (its name, its alias and the table that qualifies it).
 */
public class Column extends Clause {
  private final String catalog, schema, options;
  final TableReference table;
  final Operand value;
  JoinNode join;

  public Column(String catalog, String schema, String alias, String name, JoinNode join, TableReference table, String options, Operand value) {
    super(name, null, alias);
    this.catalog = catalog;
    this.schema = schema;
    this.join = join;
    this.table = table;
    this.options = options;
    this.value = value;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getOptions() {
    return options;
  }

  /** The join to the next table of the FROM chain, or null. */
  public JoinNode getJoin() {
    return join;
  }

  /** The name of the table of this FROM item. */
  public String getTableName() {
    return getName();
  }

  public String getColumnName() {
    return getName();
  }

  /** The qualifier as written (an alias or a table name), or null. */
  public String getTableAlias() {
    return table == null ? null : table.getAlias();
  }

  /** "qualifier.name", or the name alone when unqualified. */
  public String getQualifiedName() {
    return table == null ? getName() : table.getAlias() + "." + getName();
  }

  public String toString() {
    return getQualifiedName();
  }
}
