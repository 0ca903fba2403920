package PelvoRia;

/**
 * What a statement is parsed with: the values of its '?' markers, when known.
 */
public class StatementContext {
  private final Object[] parameters;

  /** parameters may be null (the markers then stay Placeholders). */
  public StatementContext(Object[] parameters) {
    this.parameters = parameters;
  }

  /** The operand of the index-th marker (from 1): its value as a literal when given. */
  Operand parameter(int index) {
    return parameters != null && index <= parameters.length ? Literal.of(parameters[index - 1]) : new Placeholder(index);
  }
}
