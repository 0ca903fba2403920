package PelvoRia;

/**
 * A required argument was null; the message names it.
 */
public class yb extends IllegalArgumentException {
  public yb(String paramName) {
    super("Value cannot be null: " + paramName);
  }
}
