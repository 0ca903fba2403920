/*
 * Answers JDBC parameter questions for a stored procedure from its input columns. Parameter a maps
 * to inputs[a - 1], so numbering starts at 1. Each getter calls the inherited check(a) before it
 * indexes.
 */
package PelvoRia;

import java.sql.SQLException;

/**
 * The JDBC description of a stored procedure's inputs, from its rsb:info.
 */
public class CallableParameterMetaDataBase extends PreparedParameterMetaDataBase {
  private final ColumnInfo[] inputs;

  public CallableParameterMetaDataBase(ProcedureInfo p) throws SQLException {
    super(p.getInputs().length);
    inputs = p.getInputs();
  }

  public int getParameterType(int a) throws SQLException { check(a); return inputs[a - 1].getSqlType(); }
  public String getParameterTypeName(int a) throws SQLException { check(a); return inputs[a - 1].getTypeName(); }
  public String getParameterClassName(int a) throws SQLException { check(a); return inputs[a - 1].getClassName(); }
  /**
   * A required input reports parameterNoNulls and any other input reports parameterNullable, so
   * parameterNullableUnknown is never returned.
   */
  public int isNullable(int a) throws SQLException { check(a); return inputs[a - 1].isRequired() ? parameterNoNulls : parameterNullable; }
}
