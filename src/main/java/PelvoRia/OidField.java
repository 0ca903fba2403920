package PelvoRia;

/**
 * An OBJECT IDENTIFIER read at an offset: oid holds the dotted form, complete tells whether all of the element
 * was there.
 */
class OidField {
  String oid;
  boolean complete;

  void encode(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(6, ObjectIdentifier.toContent(oid)));
  }

  int decode(byte[] b, int offset) {
    int[] h = FrameCodec.header(b, offset, 6);
    complete = h != null;
    if (!complete) {
      return offset;
    }
    oid = ObjectIdentifier.fromContent(b, h[1], h[2]);
    return h[2];
  }
}
