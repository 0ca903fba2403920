package PelvoRia;

/**
 * The comparison operators, with their SQL text.
 */
public enum ComparisonOperator implements LogicOperator {
  EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="), LIKE("LIKE"), IN("IN"), IS("IS");

  final String symbol;

  ComparisonOperator(String symbol) {
    this.symbol = symbol;
  }

  /** The operator written as the text ("!=" too), or null. */
  static ComparisonOperator of(String text) {
    if (text.equals("!=")) return NOT_EQUAL;
    for (ComparisonOperator o : values()) {
      if (o.symbol.equalsIgnoreCase(text)) return o;
    }
    return null;
  }
}
