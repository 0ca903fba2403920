package PelvoRia;

/**
 * The base of a hash algorithm: a() starts over, a(data, start, len) takes input, b() finishes
 * and returns the hash value.
 */
public abstract class yka {
  /** The hash size in bits. */
  protected int h;
  /** The last hash value. */
  protected byte[] i;

  public abstract void a() throws ola;

  protected abstract void a(byte[] data, int start, int len);

  protected abstract byte[] b();
}
