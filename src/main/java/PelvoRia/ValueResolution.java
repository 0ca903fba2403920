/*
 * Resolves an expression to a constant: value ignores the row and the group and returns the
 * literal's value, and getType maps the literal's type to a type name.
 */
package PelvoRia;

import java.util.List;

/**
 * A literal: null, a number (a decimal), a boolean or a string.
 */
public class ValueResolution extends Resolution {
  private final Literal literal;

  public ValueResolution(Literal literal, Expression parent) {
    super(parent);
    this.literal = literal;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) {
    return literal.getValue().getValue();
  }

  String getType(ResultBuilder b) {
    LiteralType t = literal.getValue().getType();
    // A number gives decimal, a boolean gives boolean, and every other type gives string.
    return t == LiteralType.NUMBER ? "decimal" : t == LiteralType.BOOLEAN ? "boolean" : "string";
  }

  public String getText() {
    return literal.toString();
  }
}
