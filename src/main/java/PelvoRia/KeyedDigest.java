/*
 * Computes HMAC-MD5 tags with one Mac bound to the key at construction.
 */
package PelvoRia;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 (RFC 2104) under a fixed key.
 */
class KeyedDigest {
  private final Mac mac;

  KeyedDigest(byte[] key) {
    try {
      mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(key, "HmacMD5"));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * doFinal resets the Mac, so successive calls tag messages independently.
   */
  byte[] digest(byte[] data) {
    return mac.doFinal(data);
  }
}
