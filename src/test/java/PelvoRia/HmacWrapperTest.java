package PelvoRia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class HmacWrapperTest {
  @Test
  public void hmacsAndHashesMatchPublishedVectors() {
    HmacWrapper h = new HmacWrapper();
    h.setKeyString("Jefe");
    String[][] v = { // RFC 2202, 4231, 2104, 2286 test case 2; FIPS 180 / RFC 1321, 1319 "abc"
        {"HMACSHA1", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"},
        {"HMACSHA224", "a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44"},
        {"HMACSHA256", "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"},
        {"HMACSHA384", "af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e"
            + "8e2240ca5e69e2c78b3239ecfab21649"},
        {"HMACSHA512", "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
            + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737"},
        {"HMACMD5", "750c783e6ab0b503eaa86e310a5db738"},
        {"HMACRIPEMD160", "dda6c0213a485a9e24f4742064a7f033b43c4069"},
        {"SHA1", "a9993e364706816aba3e25717850c26c9cd0d89d"},
        {"MD5", "900150983cd24fb0d6963f7d28e17f72"},
        {"MD2", "da853b0d3f88d99b30283a69e6ded6bb"}};
    for (int i = 0; i < v.length; i++) {
      h.setHashAlgorithmName(v[i][0].toLowerCase());
      assertEquals(i, h.getHashAlgorithm());
      assertEquals(v[i][0], h.getHashAlgorithmName());
      assertEquals(v[i][0], v[i][1], h.hashString(i < 7 ? "what do ya want for nothing?" : "abc"));
    }
  }

  @Test
  public void derivesKeysFromTheDataProcessed() {
    List<String> events = new ArrayList<String>();
    HmacWrapper h = new HmacWrapper((t, m) -> events.add(t + m));
    assertEquals("PBKDF2", h.getKeyDerivationTypeName());
    assertEquals(10000, h.getIterationCount());
    assertTrue(events.isEmpty());
    // RFC 6070: PBKDF2-HMAC-SHA1("password", "salt", 4096, 20)
    h.setSaltString("salt");
    h.setIterationCount(4096);
    h.setKeyLength(160);
    h.hashString("pass");
    h.hashString("word");
    h.computeHash();
    assertEquals("4b007901b765489abead49d926f721d065a429c1", Hex.toHexString(h.getKey()));
    assertEquals(8, h.getIv().length);
    assertEquals("2Key derived", events.get(events.size() - 1));
    // PBKDF1-SHA1("password", 78578e5a5d63cb06, 1000): key and IV of PKCS #5 PBES1
    h.reset();
    h.setKeyDerivationTypeName("pbkdf1");
    h.setSaltRange(Hex.decode("0078578e5a5d63cb06"), 1, 8);
    h.setIterationCount(1000);
    h.setKeyLength(64);
    h.hashString("password");
    h.computeHash();
    assertEquals("dc19847e05c64d2f", Hex.toHexString(h.getKey()));
    assertEquals("af10ebfb4a3d2a20", Hex.toHexString(h.getIv()));
    h.setKeyLength(1024);
    assertWrapped(h::computeHash); // longer than one SHA1 output
  }

  @Test
  public void invalidValuesGiveTheWrappedError() {
    HmacWrapper h = new HmacWrapper();
    assertWrapped(() -> h.setHashAlgorithm(10));
    assertWrapped(() -> h.setHashAlgorithmName("SHA256"));
    assertWrapped(() -> h.setKeyDerivationType(2));
    assertWrapped(() -> h.setKeyLength(100));
    assertWrapped(() -> h.setIterationCount(0));
    assertEquals(0, h.getHashAlgorithm());
  }

  static void assertWrapped(Runnable r) {
    try {
      r.run();
      fail();
    } catch (WrappedException e) {
      assertTrue(e.getCause() instanceof CryptoException);
    }
  }
}
