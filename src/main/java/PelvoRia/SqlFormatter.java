package PelvoRia;

/**
 * Writes syntax nodes as SQL text.
 */
public class SqlFormatter {
  private static final SqlFormatter FORMATTER = new SqlFormatter();

  public static SqlFormatter getFormatter() {
    return FORMATTER;
  }

  public String format(Operand operand) {
    return operand.toString();
  }
}
