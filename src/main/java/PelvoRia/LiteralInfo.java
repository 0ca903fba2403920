package PelvoRia;

import java.math.BigDecimal;

/**
 * The typed value of a literal.
 */
public class LiteralInfo extends Value {
  private final LiteralType type;

  public LiteralInfo(LiteralType type, String text) {
    super(type == LiteralType.NULL ? null : text);
    this.type = type;
  }

  public LiteralType getType() {
    return type;
  }

  /** Null, a BigDecimal, a Boolean or a String, as the type says. */
  public Object getValue() {
    String text = asString(null);
    if (text == null) return null;
    if (type == LiteralType.NUMBER) return new BigDecimal(text);
    return type == LiteralType.BOOLEAN ? (Object) Boolean.valueOf(text) : text;
  }
}
