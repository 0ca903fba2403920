package PelvoRia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * The HMAC, hash and key-derivation engine of HmacWrapper. Algorithms 0 to 6 are HMAC over SHA1,
 * SHA224, SHA256, SHA384, SHA512, MD5 and RIPEMD160 with the key; 7 to 9 are SHA1, MD5 and MD2.
 * Every string hashed is also kept as the data processed, from which deriveKey() derives the key and IV
 * by PBKDF1 (type 0) or PBKDF2 (type 1) over the algorithm's hash.
 */
class HashEngine {
  /** True while the owner applies its defaults; changes are then not reported. */
  boolean applyingDefaults;
  private final HashEngineOwner owner;
  private final Object lock;
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private boolean base64;
  private int algorithm, iterations, keyLength, kdf;
  private byte[] key = new byte[0], salt = new byte[0], iv = new byte[0];

  HashEngine(HashEngineOwner owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  /** Hashes come out as Base64 when set, else as lowercase hex. */
  void setBase64(boolean base64) {
    this.base64 = base64;
  }

  void setAlgorithm(int v) throws CryptoException {
    algorithm = check(v, v >= 0 && v <= 9, "HashAlgorithm");
  }

  void setIterations(int v) throws CryptoException {
    iterations = check(v, v > 0, "IterationCount");
  }

  /** The key length in bits, a positive multiple of 8. */
  void setKeyLength(int v) throws CryptoException {
    keyLength = check(v, v > 0 && v % 8 == 0, "KeyLength");
  }

  void setKey(byte[] v) throws CryptoException {
    key = v == null ? new byte[0] : v;
    changed("Key");
  }

  void setSalt(byte[] v) throws CryptoException {
    salt = v == null ? new byte[0] : v;
    changed("Salt");
  }

  void setKeyDerivationType(int v) throws CryptoException {
    kdf = check(v, v == 0 || v == 1, "KeyDerivationType");
  }

  int getAlgorithm() { return algorithm; }
  int getKeyDerivationType() { return kdf; }
  int getIterations() { return iterations; }
  int getKeyLength() { return keyLength; }
  byte[] getSalt() { return salt.clone(); }
  byte[] getIv() { return iv.clone(); }
  byte[] getKey() { return key.clone(); }

  /** The HMAC or hash of the UTF-8 bytes of s, which are added to the data processed. */
  String hash(String s) throws CryptoException {
    byte[] in = s.getBytes(StandardCharsets.UTF_8);
    synchronized (lock) {
      data.write(in, 0, in.length);
    }
    byte[] out;
    if (algorithm < 7) {
      HMac mac = new HMac(digest());
      mac.init(new KeyParameter(key));
      mac.update(in, 0, in.length);
      mac.doFinal(out = new byte[mac.getMacSize()], 0);
    } else {
      Digest d = digest();
      d.update(in, 0, in.length);
      d.doFinal(out = new byte[d.getDigestSize()], 0);
    }
    return base64 ? Base64.getEncoder().encodeToString(out) : Hex.toHexString(out);
  }

  /** Forgets the data processed. */
  void reset() throws CryptoException {
    synchronized (lock) {
      data.reset();
    }
  }

  /**
   * Derives the key (key length bits) and an 8-byte IV after it from the data processed as the
   * password, with the salt and the iteration count.
   */
  void deriveKey() throws CryptoException {
    PBEParametersGenerator g = kdf == 0 ? new PKCS5S1ParametersGenerator(digest())
        : new PKCS5S2ParametersGenerator(digest());
    synchronized (lock) {
      g.init(data.toByteArray(), salt, iterations);
    }
    try {
      ParametersWithIV p = (ParametersWithIV) g.generateDerivedParameters(keyLength, 64);
      key = ((KeyParameter) p.getParameters()).getKey();
      iv = p.getIV();
    } catch (IllegalArgumentException e) {
      throw new CryptoException(e.getMessage());
    }
    owner.notifyListener(2, "Key derived");
  }

  /** Forgets the data processed, the key and the IV. */
  void clear() throws CryptoException {
    reset();
    key = new byte[0];
    iv = new byte[0];
  }

  private int check(int v, boolean valid, String name) throws CryptoException {
    if (!valid) {
      throw new CryptoException("The value '" + v + "' is invalid for " + name + ".");
    }
    changed(name);
    return v;
  }

  private void changed(String name) {
    if (!applyingDefaults) {
      owner.notifyListener(1, name);
    }
  }

  private Digest digest() {
    switch (algorithm) {
      case 1: return new SHA224Digest();
      case 2: return new SHA256Digest();
      case 3: return new SHA384Digest();
      case 4: return new SHA512Digest();
      case 5: case 8: return new MD5Digest();
      case 6: return new RIPEMD160Digest();
      case 9: return new MD2Digest();
      default: return new SHA1Digest();
    }
  }
}
