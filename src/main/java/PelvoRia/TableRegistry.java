package PelvoRia;

import java.util.List;

/**
 * The tables a query reads: their columns, and their rows aligned to the columns (Strings or Java values; ""
 * is an empty value).
 */
public interface TableRegistry {
  ColumnInfo[] getColumns(String table) throws Exception;

  List<Object[]> getRows(String table) throws Exception;
}
