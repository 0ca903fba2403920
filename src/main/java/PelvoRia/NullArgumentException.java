package PelvoRia;

/**
 * A required argument was null; the message names it.
 */
public class NullArgumentException extends IllegalArgumentException {
  public NullArgumentException(String paramName) {
    super("Value cannot be null: " + paramName);
  }
}
