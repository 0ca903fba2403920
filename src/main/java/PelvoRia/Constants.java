package PelvoRia;

/**
 * Shared constant values.
 */
public class Constants {
  public static final String EMPTY = "";
}
