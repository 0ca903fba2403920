package PelvoRia;

import java.util.Arrays;

/**
 * A DER buffer. Written: elements are appended, and wrap(tag) makes the whole content one tag-length-value
 * element. Read: readElement() gives the next element as a buffer of its own, and endElement() moves the
 * buffer it came from past it.
 */
class Asn1Buffer {
  /** The modes: the data is some content, or exactly one whole element. */
  static final int CONTENT = 0, ELEMENT = 1;

  private byte[] data = new byte[0];
  private int offset, length, pos, mode;
  private Asn1Buffer parent;

  /** Makes the whole content one element with the given tag. */
  public void wrap(int tag) {
    data = tlv(tag, toBytes());
    offset = pos = 0;
    length = data.length;
    mode = ELEMENT;
  }

  public void append(byte[] b) {
    append(b, 0, b.length, CONTENT);
  }

  /** Appends len bytes of b from off; mode tells whether they are one whole element. */
  public void append(byte[] b, int off, int len, int mode) {
    this.mode = length == 0 ? mode : CONTENT;
    byte[] n = Arrays.copyOfRange(data, offset, offset + length + len);
    System.arraycopy(b, off, n, length, len);
    pos -= offset;
    data = n;
    offset = 0;
    length += len;
  }

  public byte[] toBytes() {
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  public byte[] getData() {
    return data;
  }

  public int getOffset() {
    return offset;
  }

  public int getLength() {
    return length;
  }

  public int getMode() {
    return mode;
  }

  /** The next element, header included, as a buffer of its own; its endElement() moves this buffer past it. */
  public Asn1Buffer readElement() throws BaseException {
    Asn1Buffer e = new Asn1Buffer();
    e.data = data;
    e.offset = e.pos = pos;
    e.length = next()[2] - pos;
    e.mode = ELEMENT;
    e.parent = this;
    return e;
  }

  /** The tag of the next element, or -1 at the end. */
  public int peekTag() {
    return pos < offset + length ? data[pos] & 0xff : -1;
  }

  /** Closes this element: the buffer it came from goes on after it, whatever of it was left unread. */
  public void endElement() {
    parent.pos = offset + length;
  }

  /** Reads the header of the element this buffer holds and checks its tag. */
  void readHeader(int tag) throws BaseException {
    int[] h = next();
    if (h[0] != tag) {
      throw new BaseException("Expected tag " + tag + ", found " + h[0]);
    }
    pos = h[1];
  }

  /** Reads the next element, which must have the given tag, and returns its content. */
  byte[] readContent(int tag) throws BaseException {
    Asn1Buffer e = readElement();
    e.readHeader(tag);
    e.endElement();
    return Arrays.copyOfRange(data, e.pos, e.offset + e.length);
  }

  private int[] next() throws BaseException {
    int[] h = header(data, pos, offset + length);
    if (h == null) {
      throw new BaseException("Truncated DER element");
    }
    return h;
  }

  /** The header at off: tag, content start and content end; null when the element does not end by limit. */
  static int[] header(byte[] b, int off, int limit) {
    if (off + 2 > limit) {
      return null;
    }
    int tag = b[off] & 0xff, n = b[off + 1] & 0xff, p = off + 2;
    if ((tag & 0x1f) == 0x1f || n == 0x80 || n > 0x84) {
      throw new CodecException("Not a DER header with a one-byte tag and a definite length");
    }
    if (n > 0x80) {
      int end = p + n - 0x80;
      if (end > limit) {
        return null;
      }
      for (n = 0; p < end; p++) {
        n = n << 8 | b[p] & 0xff;
      }
    }
    return n < 0 || n > limit - p ? null : new int[] {tag, p, p + n};
  }

  /** One element: the tag, the definite length (short or long form) and the content. */
  static byte[] tlv(int tag, byte[] content) {
    int n = content.length, k = n < 0x80 ? 0 : n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
    byte[] out = new byte[2 + k + n];
    out[0] = (byte) tag;
    out[1] = (byte) (k == 0 ? n : 0x80 | k);
    for (int i = 0; i < k; i++) {
      out[2 + i] = (byte) (n >>> 8 * (k - 1 - i));
    }
    System.arraycopy(content, 0, out, 2 + k, n);
    return out;
  }
}
