package PelvoRia;

import java.util.Arrays;

/**
 * An OCTET STRING (tag 4) read at an offset: the certificate value of a bag, or a part of a frame.
 */
class OctetString extends FrameCodec {
  byte[] value;

  OctetString() {
    typeCode = 4;
  }

  @Override
  public void encode(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(typeCode, value));
  }

  @Override
  protected int decodeFields(byte[] b, int offset) {
    value = Arrays.copyOfRange(b, offset, end);
    return decodeRemainder(b, end);
  }
}
