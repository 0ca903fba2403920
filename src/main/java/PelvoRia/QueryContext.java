package PelvoRia;

import java.util.Hashtable;

/**
 * What a rewrite knows of the tables: the column-type dictionary of each, keyed by the table name
 * in lower case.
 */
public class QueryContext {
  private final Hashtable<String, TableDictionary> dictionaries = new Hashtable<String, TableDictionary>();

  public static StatementBuilder newStatementBuilder() {
    return new StatementBuilder();
  }

  public Hashtable<String, TableDictionary> getDictionaries() {
    return dictionaries;
  }
}
