package PelvoRia;

/**
 * The base of the DER elements read from a byte array at an offset. decode returns the offset reached: past the
 * element when all of it was there (complete), else where decoding stopped.
 */
abstract class FrameCodec {
  int typeCode;
  boolean complete;
  /** The end of the content of the element being decoded. */
  int end;

  public abstract void encode(Asn1Buffer output) throws CryptoException;

  /** Decodes the content, which starts at offset, and returns the offset reached. */
  protected abstract int decodeFields(byte[] b, int offset);

  public int decode(byte[] b, int offset) {
    complete = false;
    int[] h = header(b, offset, typeCode);
    if (h == null) {
      return offset;
    }
    end = h[2];
    return decodeFields(b, h[1]);
  }

  /** Skips what is left of the content, completes the element and returns its end. */
  int decodeRemainder(byte[] b, int offset) {
    if (offset > end) {
      throw new CodecException("The content overruns the element length");
    }
    complete = true;
    return end;
  }

  /** The header at offset, checked against tag: tag, content start and end; null when not all of it is in b. */
  static int[] header(byte[] b, int offset, int tag) {
    int[] h = Asn1Buffer.header(b, offset, b.length);
    if (h != null && h[0] != tag) {
      throw new CodecException("Expected tag " + tag + ", found " + h[0]);
    }
    return h;
  }
}
