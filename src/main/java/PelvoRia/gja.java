package PelvoRia;

/**
 * An OBJECT IDENTIFIER read at an offset: a holds the dotted form, k tells whether all of the element was there.
 */
class gja {
  String a;
  boolean k;

  void a(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(6, ObjectIdentifier.toContent(a)));
  }

  int a(byte[] b, int offset) {
    int[] h = FrameCodec.header(b, offset, 6);
    k = h != null;
    if (!k) {
      return offset;
    }
    a = ObjectIdentifier.fromContent(b, h[1], h[2]);
    return h[2];
  }
}
