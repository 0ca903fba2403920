package PelvoRia;

/**
 * The base of a hash algorithm: initialize() starts over, hashCore(data, start, len) takes input,
 * hashFinal() finishes and returns the hash value.
 */
public abstract class HashAlgorithm {
  /** The hash size in bits. */
  protected int hashSize;
  /** The last hash value. */
  protected byte[] hashValue;

  public abstract void initialize() throws HashResetException;

  protected abstract void hashCore(byte[] data, int start, int len);

  protected abstract byte[] hashFinal();
}
