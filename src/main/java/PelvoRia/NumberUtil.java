/*
 * Tells whether a value is a Java Number; numeric text such as "12" is not.
 */
package PelvoRia;

/**
 * Number helpers.
 */
public class NumberUtil {

  public static boolean isNumber(Object value) {
    return value instanceof Number;
  }
}
