/*
 * Throws IllegalStateException when a condition fails, with the given message or a default one
 * saying that the statement is unsupported.
 */
package PelvoRia;

/**
 * Requirements on the statement being resolved.
 */
public class Check {
  public static void require(boolean condition) {
    require(condition, "The statement is not supported.");
  }

  public static void require(boolean condition, String message) {
    if (!condition) throw new IllegalStateException(message);
  }
}
