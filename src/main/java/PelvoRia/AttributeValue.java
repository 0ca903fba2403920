package PelvoRia;

/**
 * A value of any type: one whole DER element, kept as encoded.
 */
class AttributeValue extends Asn1Item {
  byte[] encoded;

  @Override
  void encode(Asn1Buffer output) {
    output.append(encoded);
  }

  @Override
  void decode(Asn1Buffer input) throws BaseException {
    Asn1Buffer e = input.readElement();
    encoded = e.toBytes();
    e.endElement();
  }
}
