package PelvoRia;

import java.util.TreeMap;

/**
 * The column types (java.sql.Types) of one table, by column name in any case.
 */
public class TableDictionary {
  private final TreeMap<String, Integer> types = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  public TableDictionary(ColumnInfo[] columns) {
    for (ColumnInfo c : columns) types.put(c.getName(), c.getSqlType());
  }

  public int size() {
    return types.size();
  }

  public boolean hasColumn(String column) {
    return types.containsKey(column);
  }

  public int getColumnType(String column) throws LookupException {
    Integer type = types.get(column);
    if (type == null) throw Messages.createException("TableDictionary", "Unknown column: {0}.", new Object[] {column});
    return type;
  }
}
