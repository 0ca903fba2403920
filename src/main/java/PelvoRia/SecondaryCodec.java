package PelvoRia;

/**
 * The second field of a MessageCodec record: an OCTET STRING (tag 4), such as a salt.
 */
class SecondaryCodec extends Asn1Object {
  byte[] value;

  SecondaryCodec() {
    tag = 4;
  }

  @Override
  public void encode(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(tag, value));
  }

  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    value = input.readContent(tag);
  }
}
