/*
 * Extends MetadataCallback with callbacks for column fields, table names, indexed names, counts,
 * sized entries with flags, and lengths.
 */
package PelvoRia;

public interface DictionaryHandler extends MetadataCallback
{
  void onColumnField(String name, int index, String value);
  
  void onTableName(String name);
  
  void onIndexedName(int index, String name);
  
  void onCount(int count);
  
  void onSizedEntry(int index, long size, int flags);
  
  void onLength(int length);
  
  void onNamedIndex(int index, String name);
}
