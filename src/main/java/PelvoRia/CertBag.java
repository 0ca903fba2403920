/*
 * Encodes and decodes a PKCS#12 certificate bag as a DER SEQUENCE (tag 48). The SEQUENCE holds the
 * type's object identifier and the certificate bytes, which sit in an OCTET STRING (tag 4) inside
 * an explicit [0] element (tag 0xa0).
 */
package PelvoRia;

/**
 * A PKCS#12 certBag: SEQUENCE { certId OBJECT IDENTIFIER, certValue [0] EXPLICIT OCTET STRING }.
 */
class CertBag extends Asn1Object {
  ObjectIdentifier certType = new ObjectIdentifier();
  byte[] certificate;

  CertBag() {
    tag = 48;
  }

  @Override
  public void encode(Asn1Buffer output) {
    Asn1Buffer b = new Asn1Buffer();
    certType.encode(b);
    b.append(Asn1Buffer.tlv(0xa0, Asn1Buffer.tlv(4, certificate)));
    b.wrap(tag);
    output.append(b.toBytes());
  }

  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    Asn1Buffer e = input.readElement();
    readHeader(e);
    certType.decode(e);
    Asn1Buffer v = e.readElement();
    // readContent moves v past the OCTET STRING, and the two endElement calls then close the [0]
    // element and the sequence.
    v.readHeader(0xa0);
    certificate = v.readContent(4);
    v.endElement();
    e.endElement();
  }
}
