package PelvoRia;

/**
 * A formatter: applied to a value with its parameters, as in [attr | name(params)].
 */
public interface Formatter {
  /** The rsb:info text that tells what the formatter does. */
  String describe();

  /** The value formatted with the parameters. */
  String evaluate(String value, String[] args) throws LookupException;
}
