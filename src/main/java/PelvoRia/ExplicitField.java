package PelvoRia;

/**
 * An [n] EXPLICIT wrapper around an OctetString value, read at an offset; complete tells whether all of the
 * element was there.
 */
class ExplicitField {
  private final int tag;
  OctetString value;
  boolean complete;

  ExplicitField(int tag) {
    this.tag = tag;
  }

  void encode(Asn1Buffer output) {
    Asn1Buffer b = new Asn1Buffer();
    value.encode(b);
    b.wrap(tag);
    output.append(b.toBytes());
  }

  /** Decodes the wrapped element into target, which becomes the value. */
  int decode(byte[] b, int offset, OctetString target) {
    int[] h = FrameCodec.header(b, offset, tag);
    complete = false;
    if (h == null) {
      return offset;
    }
    offset = target.decode(b, h[1]);
    if (!target.complete) {
      return offset;
    }
    if (offset != h[2]) {
      throw new CodecException("The explicit element holds more than its value");
    }
    value = target;
    complete = true;
    return offset;
  }
}
