package PelvoRia;

/**
 * An [n] EXPLICIT wrapper around a gc value, read at an offset; k tells whether all of the element was there.
 */
class vha {
  private final int tag;
  gc value;
  boolean k;

  vha(int tag) {
    this.tag = tag;
  }

  void a(Asn1Buffer output) {
    Asn1Buffer b = new Asn1Buffer();
    value.encode(b);
    b.wrap(tag);
    output.append(b.toBytes());
  }

  /** Decodes the wrapped element into target, which becomes the value. */
  int a(byte[] b, int offset, gc target) {
    int[] h = FrameCodec.header(b, offset, tag);
    k = false;
    if (h == null) {
      return offset;
    }
    offset = target.decode(b, h[1]);
    if (!target.complete) {
      return offset;
    }
    if (offset != h[2]) {
      throw new eka("The explicit element holds more than its value");
    }
    value = target;
    k = true;
    return offset;
  }
}
