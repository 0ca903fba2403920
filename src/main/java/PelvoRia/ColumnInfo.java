/*
 * Holds one result column or one procedure input, and maps its lower-cased data type name onto a
 * java.sql.Types code. getClassName and getTypeName both derive from getSqlType, so the three
 * answers agree only as long as getSqlType and the switch list the same codes.
 */
package PelvoRia;

import java.sql.Types;

/**
 * One column of a result, or one input of a procedure: its name, label, data type (as the
 * scripts name it: string, int, boolean, datetime, ...) and table.
 */
public class ColumnInfo {
  private final String name;
  private final String label;
  private final String dataType;
  private final String tableName;
  private boolean required;

  public ColumnInfo(String name, String label, String dataType, String tableName) {
    this.name = name;
    // A null label falls back to the name, so getLabel returns null only when both are null.
    this.label = label == null ? name : label;
    // Lower-casing here lets getSqlType compare exactly, so a type written as DateTime matches
    // datetime. A null type counts as string.
    this.dataType = dataType == null ? "string" : dataType.toLowerCase();
    this.tableName = tableName;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getDataType() {
    return dataType;
  }

  public String getTableName() {
    return tableName;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  /** The java.sql.Types code of the data type. */
  public int getSqlType() {
    // The xs: prefix is dropped first. For example, xs:dateTime, lower-cased in the constructor to
    // xs:datetime, gives TIMESTAMP, just as datetime does.
    String t = dataType.startsWith("xs:") ? dataType.substring(3) : dataType;
    if (t.equals("int") || t.equals("integer")) return Types.INTEGER;
    if (t.equals("long")) return Types.BIGINT;
    if (t.equals("double") || t.equals("float")) return Types.DOUBLE;
    if (t.equals("decimal")) return Types.DECIMAL;
    if (t.equals("boolean") || t.equals("bool")) return Types.BOOLEAN;
    if (t.equals("datetime")) return Types.TIMESTAMP;
    if (t.equals("date")) return Types.DATE;
    if (t.equals("time")) return Types.TIME;
    // Any name not listed, including string and xs:string, maps to VARCHAR.
    return Types.VARCHAR;
  }

  /** The Java class of the column's values. */
  public String getClassName() {
    switch (getSqlType()) {
      case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.DOUBLE: return "java.lang.Double";
      case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.TIMESTAMP: return "java.sql.Timestamp";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME: return "java.sql.Time";
      default: return "java.lang.String";
    }
  }

  public String getTypeName() {
    // JDBCType.valueOf turns the code into its enum constant, whose name is returned. For example,
    // Types.INTEGER gives INTEGER, and an unlisted type gives VARCHAR.
    return java.sql.JDBCType.valueOf(getSqlType()).getName();
  }
}
