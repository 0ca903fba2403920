package PelvoRia;

/**
 * The field definitions of the tables (from the instance's sys_tablecolumns).
 */
public interface SchemaDictionary {

  /** The fields of the table; the first carries the table's "references". */
  FieldDefinition[] getFields(String schemaClasses, String filterGroups, String table) throws Exception;
}
