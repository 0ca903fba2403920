package PelvoRia;

/**
 * Callbacks for column fields, table names, counts, sized entries and named indexes.
 */
public abstract interface DictionaryHandler extends MetadataCallback
{
  public abstract void onColumnField(String name, int index, String value);
  
  public abstract void onTableName(String name);
  
  public abstract void onIndexedName(int index, String name);
  
  public abstract void onCount(int count);
  
  public abstract void onSizedEntry(int index, long size, int flags);
  
  public abstract void onLength(int length);
  
  public abstract void onNamedIndex(int index, String name);
}
