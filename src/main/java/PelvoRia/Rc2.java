/*
 * Implements the RC2 key schedule and single-block cipher. expandKey runs once per key, and its
 * words are passed to each encryptBlock or decryptBlock call. A block is four little-endian 16-bit
 * words, changed in place.
 */
package PelvoRia;

/**
 * RC2 (RFC 2268) on 8-byte blocks, with as many effective key bits as the key has (at most 1024).
 */
final class Rc2 {
  /** PITABLE of RFC 2268, as hex. */
  private static final String PI = "d978f9c419ddb5ed28e9fd794aa0d89dc67e37832b76538e624c6488448bfba2179a59f587b34f1361456d8d09817d32bd8f40eb86b77b0bf09521225c6b4e82"
      + "54d66593ce60b21c7356c014a78cf1dc1275ca1f3bbee4d1423dd430a33cb6266fbf0eda4669075727f21d9bbc944303f811c7f690ef3ee706c3d52fc8661ed7"
      + "08e8eade8052eef784aa72ac354d6a2a961ad2715a1549744b9fd05e0418a4ecc2e0416e0f51cbcc2491af50a1f47039997c3a8523b8b47afc02365b25559731"
      + "2d5dfa98e38a92ae05df2910676cbac9d300e6cfe19ea82c6316013f58e289a90d38341bab33ffb0bb480c5fb9b1cd2ec5f3db47e5a59c770aa62068fe7fc1ad";
  private static final int[] S = {1, 2, 3, 5};

  private Rc2() {}

  /** Expands a key of 1 to 128 bytes into the 64 16-bit words K[0..63]. */
  static int[] expandKey(byte[] key) {
    // Effective key bits are taken as eight times t8, so the standard's final-byte mask is 255 and
    // is left out.
    int t = key.length, t8 = Math.min(t, 128);
    int[] l = new int[128];
    for (int i = 0; i < t; i++) {
      l[i] = key[i] & 255;
    }
    for (int i = t; i < 128; i++) {
      // Sums can reach 510; pi masks them down to a byte.
      l[i] = pi(l[i - 1] + l[i - t]);
    }
    l[128 - t8] = pi(l[128 - t8]);
    for (int i = 127 - t8; i >= 0; i--) {
      l[i] = pi(l[i + 1] ^ l[i + t8]);
    }
    int[] k = new int[64];
    for (int i = 0; i < 64; i++) {
      k[i] = l[2 * i] | l[2 * i + 1] << 8;
    }
    return k;
  }

  /** Encrypts the block in place. */
  static void encryptBlock(byte[] block, int[] k) {
    int[] r = load(block);
    // j walks all 64 key words, four per round across 16 rounds.
    for (int round = 0, j = 0; round < 16; round++) {
      for (int i = 0; i < 4; i++) {
        int x = r[i] + k[j++] + (r[(i + 3) & 3] & r[(i + 2) & 3]) + (~r[(i + 3) & 3] & r[(i + 1) & 3]);
        // Rotates left within 16 bits. Masking x before the right shift drops carries from the
        // sums: x = 0x18001 with S = 1 gives 0x0003.
        r[i] = (x << S[i] | (x & 0xffff) >>> 16 - S[i]) & 0xffff;
      }
      // Mashing runs after the fifth and eleventh rounds. It adds the key word chosen by the low
      // six bits of the preceding word.
      for (int i = 0; (round == 4 || round == 10) && i < 4; i++) {
        r[i] = (r[i] + k[r[(i + 3) & 3] & 63]) & 0xffff;
      }
    }
    store(r, block);
  }

  /** Decrypts the block in place. */
  static void decryptBlock(byte[] block, int[] k) {
    int[] r = load(block);
    // Reverses encryption step for step. Mashes are subtracted before mixing in rounds 10 and 4,
    // and key words are used from 63 down to 0.
    for (int round = 15, j = 63; round >= 0; round--) {
      for (int i = 3; (round == 4 || round == 10) && i >= 0; i--) {
        r[i] = (r[i] - k[r[(i + 3) & 3] & 63]) & 0xffff;
      }
      for (int i = 3; i >= 0; i--) {
        int x = (r[i] >>> S[i] | r[i] << 16 - S[i]) & 0xffff;
        r[i] = (x - k[j--] - (r[(i + 3) & 3] & r[(i + 2) & 3]) - (~r[(i + 3) & 3] & r[(i + 1) & 3])) & 0xffff;
      }
    }
    store(r, block);
  }

  private static int pi(int i) {
    // Reads the two hex digits at twice the byte index.
    return Integer.parseInt(PI.substring((i & 255) * 2, (i & 255) * 2 + 2), 16);
  }

  private static int[] load(byte[] b) {
    int[] r = new int[4];
    for (int i = 0; i < 4; i++) {
      // For example, bytes 0x34 and 0x12 load as the word 0x1234.
      r[i] = (b[2 * i] & 255) | (b[2 * i + 1] & 255) << 8;
    }
    return r;
  }

  private static void store(int[] r, byte[] b) {
    for (int i = 0; i < 4; i++) {
      b[2 * i] = (byte) r[i];
      b[2 * i + 1] = (byte) (r[i] >>> 8);
    }
  }
}
