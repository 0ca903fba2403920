package PelvoRia;

/**
 * A function call, e.g. COUNT(*), UPPER(name); DISTINCT is written as a function of the columns
 * it applies to ("SELECT DISTINCT a, b" gives DISTINCT(a, b)).
 */
public class FunctionClause extends Clause {
  private final NodeList<Operand> arguments;

  public FunctionClause(String name, NodeList<Operand> arguments, String alias) {
    super(name, null, alias);
    this.arguments = arguments;
  }

  public NodeList<Operand> getArguments() {
    return arguments;
  }

  public String toString() {
    String s = arguments.toString();
    return getName() + "(" + s.substring(1, s.length() - 1) + ")";
  }
}
