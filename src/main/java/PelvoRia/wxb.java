package PelvoRia;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers.
 */
class wxb {
  /** The UTF-8 bytes of s. */
  static byte[] f(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
