package PelvoRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The RC2-CBC (PKCS #7 padded) engine of ByteBufferAdapter. transformText encrypts text into
 * Base64 under the keys, or, with the flag set, decrypts Base64 back into text. A block gathers
 * the streams set while it is open; flushBlock and endBlock put its transform under the primary
 * keys (decrypting when the primary flag is set) into the primary bytes. Arrays are read back
 * as copies.
 */
class CryptoEngine {
  /** True while the owner applies its defaults; changes are then not logged. */
  boolean initializing;
  private final ByteSink owner;
  private final Object lock;
  private final CryptoPart secondary = new CryptoPart(), tertiary = new CryptoPart();
  private boolean autoUnwrap, flag, primaryFlag;
  private String text, primaryName;
  private byte[] bytes, primaryBytes;
  private KeyBlock keys, primaryKeys;
  private ByteArrayOutputStream block;

  CryptoEngine(ByteSink owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  /** When set, Base64 text to decrypt may be wrapped in lines. */
  void setAutoUnwrap(boolean v) { autoUnwrap = v; changed("AutoUnwrap"); }
  void setText(String v) throws CryptoException { text = v; changed("Text"); }
  String getText() { return text; }
  void setBytes(byte[] v) throws CryptoException { bytes = v; changed("Bytes"); }
  byte[] getBytes() { return copy(bytes); }
  void setPrimaryName(String v) throws CryptoException { primaryName = v; changed("PrimaryName"); }
  String getPrimaryName() { return primaryName; }
  void setFlag(boolean v) throws CryptoException { primaryFlag = v; changed("PrimaryFlag"); }
  boolean isPrimaryFlag() { return primaryFlag; }
  void setFlagValue(boolean v) throws CryptoException { flag = v; changed("Flag"); }
  boolean isFlag() { return flag; }
  void setKeys(KeyBlock v) throws CryptoException { keys = v; changed("Keys"); }
  void setPrimaryKeys(KeyBlock v) throws CryptoException { primaryKeys = v; changed("PrimaryKeys"); }
  byte[] getPrimaryBytes() { return copy(primaryBytes); }
  CryptoPart getSecondaryBuffer() { return secondary; }
  CryptoPart getTertiaryBuffer() { return tertiary; }

  String transformText(String s) throws CryptoException {
    owner.log(2, (flag ? "Decrypting" : "Encrypting") + " text");
    if (!flag) {
      return Base64.getEncoder().encodeToString(run(keys, false, s.getBytes(StandardCharsets.UTF_8)));
    }
    try {
      byte[] in = (autoUnwrap ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(s);
      return new String(run(keys, true, in), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      throw new CryptoException(1, "The text is not Base64.");
    }
  }

  void startBlock() throws CryptoException {
    synchronized (lock) {
      if (block != null) {
        throw new CryptoException(2, "A block is already open.");
      }
      block = new ByteArrayOutputStream();
    }
  }

  /** Reads the stream to its end into the open block. */
  void setStream(InputStream in) throws CryptoException {
    synchronized (lock) {
      ByteArrayOutputStream b = open();
      byte[] buf = new byte[4096];
      try {
        for (int n; (n = in.read(buf)) > 0; ) {
          b.write(buf, 0, n);
        }
      } catch (IOException e) {
        throw new CryptoException(4, "Cannot read the stream: " + e.getMessage());
      }
    }
  }

  /** Transforms what the open block holds so far into the primary bytes. */
  void flushBlock() throws CryptoException {
    synchronized (lock) {
      primaryBytes = run(primaryKeys, primaryFlag, open().toByteArray());
    }
  }

  void endBlock() throws CryptoException {
    synchronized (lock) {
      flushBlock();
      block = null;
      owner.log(2, "Block " + primaryName + " ended with " + primaryBytes.length + " bytes");
    }
  }

  /** Drops the open block and the primary bytes. */
  void reset() throws CryptoException {
    synchronized (lock) {
      block = null;
      primaryBytes = null;
    }
  }

  /** Resets and forgets the keys. */
  void release() throws CryptoException {
    reset();
    keys = primaryKeys = null;
  }

  static byte[] copy(byte[] b) {
    return b == null ? null : b.clone();
  }

  private ByteArrayOutputStream open() throws CryptoException {
    if (block == null) {
      throw new CryptoException(3, "No block is open.");
    }
    return block;
  }

  private byte[] run(KeyBlock k, boolean decrypt, byte[] data) throws CryptoException {
    if (k == null || k.key == null) {
      throw new CryptoException(5, "No key is set.");
    }
    try {
      return new SymmetricKeyCipher(k.key, k.random, decrypt ? 1 : 3, 2).transformFinal(data, 0, data.length);
    } catch (Exception e) {
      throw new CryptoException(6, "Cannot " + (decrypt ? "decrypt" : "encrypt") + ": " + e.getMessage());
    }
  }

  private void changed(String name) {
    if (!initializing) {
      owner.log(3, name + " set");
    }
  }
}
