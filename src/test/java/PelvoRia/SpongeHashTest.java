/*
 * Checks SpongeHash against fixed digests and against BouncyCastle's SHA3-512. Input is fed in
 * uneven parts that start one byte into the array, so offsets are exercised. One instance is
 * reused through initialize, and its padding mode survives the reset.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SpongeHashTest {
  /** Feeds data[1..] in parts cut at the given offsets. */
  static String hash(SpongeHash s, byte[] data, int... cuts) {
    // Starts at 1 so data[0] is never hashed; cuts must rise from 1, e.g. "xabc" with cut 3 feeds
    // "ab" and then "c".
    int from = 1;
    for (int c : cuts) {
      s.hashCore(data, from, c - from);
      from = c;
    }
    s.hashCore(data, from, data.length - from);
    return Hex.toHexString(s.hashFinal());
  }

  @Test
  public void keccakAndSha3OverPartsFromAnOffset() throws Exception {
    byte[] abc = "xabc".getBytes("US-ASCII");
    // A one-byte array gives an empty message, since the final call has length 0.
    assertEquals("0eab42de4c3ceb9235fc91acffe746b29c29a8c366b7c60e4e67c466f36a4304"
        + "c00fa9caf9d87976ba469bcbe06713b435f091ef2769fb160cdab33d3670680e", hash(new SpongeHash(), new byte[1]));
    assertEquals("18587dc2ea106b9a1563e32b3312421ca164c7f1f07bc922a9c83d77cea3a1e5"
        + "d0c69910739025372dc14ac9642629379540c17e2a65b19d77aa511a9d00bb96", hash(new SpongeHash(), abc, 3));
    SpongeHash s = new SpongeHash();
    // Mode 2 is the mode that the later comparisons hold equal to SHA3-512; the default mode gives
    // the two digests above.
    s.paddingMode = 2;
    assertEquals("b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e"
        + "10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0", hash(s, abc, 2));
    // 300 bytes in parts that straddle the 72-byte rate, against BouncyCastle's SHA3-512
    byte[] big = new byte[301];
    for (int i = 0; i < big.length; i++) {
      big[i] = (byte) (i * 7);
    }
    SHA3Digest d = new SHA3Digest(512);
    d.update(big, 1, 300);
    byte[] want = new byte[64];
    d.doFinal(want, 0);
    // Resets the state for a new message; the padding mode stays 2.
    s.initialize();
    // Cuts 51, 52 and 200 feed parts of 50, 1, 148 and 101 bytes, 300 in all.
    assertEquals(Hex.toHexString(want), hash(s, big, 51, 52, 200));
    // 71 bytes leave one byte for the padding, which then holds both of its ends
    d.update(big, 1, 71);
    d.doFinal(want, 0);
    s.initialize();
    assertEquals(Hex.toHexString(want), hash(s, Arrays.copyOf(big, 72)));
  }
}
