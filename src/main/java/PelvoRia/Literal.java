package PelvoRia;

/**
 * A literal: NULL, a number, TRUE/FALSE or a string.
 */
public class Literal extends ConstantExpression {

  public Literal(LiteralType type, String text) {
    super(new LiteralInfo(type, text));
  }

  /** The literal of a Java value (a bound parameter). */
  static Literal of(Object v) {
    LiteralType type = v == null ? LiteralType.NULL : v instanceof Number ? LiteralType.NUMBER : v instanceof Boolean ? LiteralType.BOOLEAN : LiteralType.STRING;
    // A Timestamp is written as the instance writes it, without its fraction of a second.
    return new Literal(type, v == null ? null : v instanceof java.sql.Timestamp ? TimestampValue.FORMAT.format(((java.sql.Timestamp) v).toLocalDateTime()) : v.toString());
  }

  public LiteralInfo getValue() {
    return (LiteralInfo) super.getValue();
  }

  public LiteralInfo getLiteralInfo() {
    return getValue();
  }

  public String toString() {
    String text = getValue().asString("NULL");
    return getValue().getType() == LiteralType.STRING ? "'" + text.replace("'", "''") + "'" : text;
  }
}
