package PelvoRia;

/**
 * A table of a FROM list or the target of INSERT, UPDATE and DELETE. With no alias written, the
 * alias is the table name.
 */
public class TableReference extends Column {

  public TableReference(String catalog, String schema, String name, String alias) {
    super(catalog, schema, alias == null ? name : alias, name, null, null, null, null);
  }
}
