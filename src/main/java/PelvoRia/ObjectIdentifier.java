package PelvoRia;

import java.io.ByteArrayOutputStream;

/**
 * An OBJECT IDENTIFIER (tag 6); value is its dotted form.
 */
class ObjectIdentifier extends Asn1Object {
  String value;

  ObjectIdentifier() {
    tag = 6;
  }

  @Override
  public void encode(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(tag, toContent(value)));
  }

  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    byte[] c = input.readContent(tag);
    value = fromContent(c, 0, c.length);
  }

  /** The DER content of a dotted OID: 40 * first + second, then each arc in base 128, high bit on but last. */
  static byte[] toContent(String oid) {
    String[] arcs = oid.split("\\.", -1);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      long first = Long.parseLong(arcs[0]);
      for (int i = 1; i < arcs.length; i++) {
        long v = Long.parseLong(arcs[i]);
        if (v < 0 || i == 1 && (first < 0 || first > 2 || first < 2 && v >= 40)) {
          break;
        }
        v += i == 1 ? first * 40 : 0;
        for (int s = (63 - Long.numberOfLeadingZeros(v)) / 7 * 7; s > 0; s -= 7) {
          out.write((int) (v >>> s) & 0x7f | 0x80);
        }
        out.write((int) v & 0x7f);
        if (i == arcs.length - 1) {
          return out.toByteArray();
        }
      }
    } catch (NumberFormatException e) {
      // reported below
    }
    throw new CodecException("Invalid object identifier " + oid);
  }

  /** The dotted form of the OID content b[off..end). */
  static String fromContent(byte[] b, int off, int end) {
    if (off == end || b[end - 1] < 0) {
      throw new CodecException("Malformed object identifier");
    }
    StringBuilder sb = new StringBuilder();
    long v = 0;
    for (int i = off; i < end; i++) {
      v = v << 7 | b[i] & 0x7f;
      if (b[i] >= 0) {
        sb.append(sb.length() > 0 ? "." + v : v < 80 ? v / 40 + "." + v % 40 : "2." + (v - 80));
        v = 0;
      }
    }
    return sb.toString();
  }
}
