package PelvoRia;

/**
 * Finds the fields of one table by column name.
 */
public interface FieldResolver {

  FieldDefinition findField(String columnName) throws LookupException;
}
