/*
 * Checks RC2 in SymmetricKeyCipher against fixed block vectors and the JCE, including padding and
 * a damaged final block. In these tests directions 3 and 4 encrypt and 1 and 2 decrypt, while
 * padding 2 gives the same bytes as PKCS5.
 */
package PelvoRia;

import static org.junit.Assert.*;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SymmetricKeyCipherTest {
  static byte[] run(byte[] key, byte[] iv, int dir, int pad, byte[] in) throws Exception {
    // Runs the whole input through a single transformFinal call.
    return new SymmetricKeyCipher(key, iv, dir, pad).transformFinal(in, 0, in.length);
  }

  @Test
  public void rc2MatchesRfc2268() throws Exception {
    String[][] v = { // key, plaintext, ciphertext, with effective bits = key bits
        {"ffffffffffffffff", "ffffffffffffffff", "278b27e42e2f0d49"},
        {"3000000000000000", "1000000000000001", "30649edf9be7d2c2"},
        {"88bca90e90875a7f0f79c384627bafb2", "0000000000000000", "2269552ab0f85ca6"}};
    for (String[] t : v) {
      byte[] key = Hex.decode(t[0]);
      // Padding 1 on exact eight-byte blocks leaves the length unchanged.
      assertEquals(t[2], Hex.toHexString(run(key, null, 3, 1, Hex.decode(t[1]))));
      assertEquals(t[1], Hex.toHexString(run(key, null, 1, 1, Hex.decode(t[2]))));
    }
  }

  @Test
  public void cbcWithIvAndPaddingRoundTrips() throws Exception {
    byte[] key = "a key of 16 byte".getBytes("US-ASCII"), iv = Hex.decode("0102030405060708");
    byte[] msg = "seventeen bytes!!".getBytes("US-ASCII");
    byte[] enc = run(key, iv, 4, 2, msg);
    Cipher jce = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(128, iv));
    // The JCE side uses 128 effective bits, matching the key's 16 bytes.
    assertArrayEquals(jce.doFinal(msg), enc);
    assertArrayEquals(msg, run(key, iv, 2, 2, enc));
    // 17 bytes with padding 3 come out as 24, which is three 8-byte blocks.
    assertEquals(24, run(key, iv, 3, 3, msg).length);
    // Flipping one bit of the last block spoils the padding, so decryption throws.
    enc[23] ^= 1;
    try {
      run(key, iv, 2, 2, enc);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Invalid padding.", e.getMessage());
    }
  }
}
