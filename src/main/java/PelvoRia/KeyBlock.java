package PelvoRia;

/**
 * Key material: the key, the random bytes (the IV), a CRC and a matrix. Any part may be null.
 */
class KeyBlock {
  final byte[] key, random, crc, matrix;

  KeyBlock() {
    this(null, null, null, null);
  }

  KeyBlock(byte[] secret, byte[] random, byte[] matrix) {
    this(secret, random, null, matrix);
  }

  KeyBlock(byte[] key, byte[] random, byte[] crc, byte[] matrix) {
    this.key = key;
    this.random = random;
    this.crc = crc;
    this.matrix = matrix;
  }
}
