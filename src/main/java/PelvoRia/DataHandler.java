/*
 * Callback interface for data blocks with offset and length, flagged data, named or indexed string
 * values, and plain text.
 */
package PelvoRia;

public interface DataHandler
{
  void onDataBlock(byte[] data, String name, String type, String text, int offset, int length);
  
  void onDataFlag(byte[] data, String name, String type, String text, boolean flag);
  
  void onNamedValue(String name, int index, String value, int count);
  
  void onIndexedValue(int index, String value);
  
  void onText(String text);
}
