package PelvoRia;

import java.util.TreeMap;

/**
 * One field of a table: its name and properties, such as "key" ("true" for the key field) and
 * "references" ("table,column;..." of the references of its table).
 */
public class FieldDefinition {
  private final String name;
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public FieldDefinition(String name) {
    this.name = name;
  }

  /** Sets a property; an empty value (as a table with no references has) leaves it unset. */
  public FieldDefinition setProperty(String property, String value) {
    if (value == null || value.length() == 0) properties.remove(property);
    else properties.put(property, value);
    return this;
  }

  public String getName() {
    return name;
  }

  public String getProperty(String property) {
    return properties.get(property);
  }
}
