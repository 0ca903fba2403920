package PelvoRia;

import java.util.Arrays;

/**
 * The base of a block transform in CBC mode. Directions 3 and 4 encrypt, any other decrypts.
 * Padding 1 is none, 3 is zeros, any other value is PKCS #7. The block loop hands each block to
 * transform() in block.
 */
abstract class CbcTransform {
  /** The direction. */
  int direction;
  /** The transform may run more than once; each run starts the chain again from the IV. */
  boolean reusable;
  /** The transform takes more than one block per run. */
  boolean multiBlock;
  /** The block being transformed in place. */
  byte[] block;
  private final byte[] iv;
  private final int n, pad;
  private boolean used;

  /** A null IV is all zeros. The output block is as long as the input block. */
  CbcTransform(byte[] iv, int blockSize, int outputBlockSize, int direction, int padMode) {
    n = blockSize;
    this.direction = direction;
    pad = padMode;
    this.iv = iv == null ? new byte[n] : iv.clone();
    block = new byte[n];
  }

  protected abstract void transform() throws Exception;

  /** Transforms in[off, off + len) as a whole message, padding or unpadding it. */
  byte[] transformFinal(byte[] in, int off, int len) throws Exception {
    if (used && !reusable) {
      throw new IllegalStateException("The transform cannot be reused.");
    }
    used = true;
    boolean enc = direction == 3 || direction == 4, pkcs = pad != 1 && pad != 3;
    int total = !enc || pad == 1 ? len : pkcs ? len / n * n + n : (len + n - 1) / n * n;
    if (total % n != 0 || total > n && !multiBlock) {
      throw new IllegalArgumentException("Invalid input length " + len + ".");
    }
    byte[] out = Arrays.copyOf(ByteUtil.copyRange(in, off, len), total);
    if (enc && pkcs) {
      Arrays.fill(out, len, total, (byte) (total - len));
    }
    byte[] chain = iv.clone();
    for (int p = 0; p < total; p += n) {
      System.arraycopy(out, p, block, 0, n);
      byte[] next = block.clone();
      xor(enc, chain);
      transform();
      xor(!enc, chain);
      chain = enc ? block.clone() : next;
      System.arraycopy(block, 0, out, p, n);
    }
    if (enc || !pkcs) {
      return out;
    }
    int k = total == 0 ? 0 : out[total - 1];
    for (int q = total - k; k > 0 && k <= n && q < total; q++) {
      k = out[q] == k ? k : 0;
    }
    if (k < 1 || k > n) {
      throw new IllegalArgumentException("Invalid padding.");
    }
    return Arrays.copyOf(out, total - k);
  }

  private void xor(boolean apply, byte[] chain) {
    for (int q = 0; apply && q < n; q++) {
      block[q] ^= chain[q];
    }
  }
}
