package PelvoRia;

import java.math.BigDecimal;

/**
 * Number text as the instance takes it: plain digits, no exponent and no trailing zeros.
 */
public class ValueFormatter {

  public static String format(Number n) {
    return new BigDecimal(n.toString()).stripTrailingZeros().toPlainString();
  }
}
