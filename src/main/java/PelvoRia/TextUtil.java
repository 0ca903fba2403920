package PelvoRia;

import java.nio.charset.StandardCharsets;

/**
 * Text and byte conversions of the protocol sessions.
 */
final class TextUtil {
  static byte[] asciiBytes(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  /** Null becomes empty text; other text loses its outer blanks. */
  static String normalize(String s) {
    return s == null ? "" : s.trim();
  }

  static byte[] encode(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  static String decode(byte[] b, int off, int len) {
    return new String(b, off, len, StandardCharsets.UTF_8);
  }

  static String toHex(int v) {
    return Integer.toHexString(v);
  }

  /** One char per byte (ISO-8859-1), so the text turns back into the very same bytes. */
  static String asString(byte[] b) {
    return new String(b, StandardCharsets.ISO_8859_1);
  }
}
