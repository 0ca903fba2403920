package PelvoRia;

/**
 * Byte array helpers.
 */
final class ByteUtil {
  private ByteUtil() {}

  /** A new array holding buf[off, off + len); the bounds are those of System.arraycopy. */
  static byte[] copyRange(byte[] buf, int off, int len) {
    byte[] r = new byte[len];
    System.arraycopy(buf, off, r, 0, len);
    return r;
  }

  /** Copies src into the start of dst, as much of it as dst holds. */
  static void copy(byte[] src, byte[] dst) {
    System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
  }
}
