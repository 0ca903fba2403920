/*
 * Holds the two parts of an encrypted private key entry and converts them to and from DER: encode
 * wraps the stored algorithm bytes and an OCTET STRING of the ciphertext in a SEQUENCE, and decode
 * reads them back in that order.
 */
package PelvoRia;

/**
 * A PKCS#12 pkcs8ShroudedKeyBag, an EncryptedPrivateKeyInfo: SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
 */
class ShroudedKeyBag extends Asn1Object {
  /** The AlgorithmIdentifier, kept as encoded. */
  byte[] algorithm;
  byte[] encryptedData;

  ShroudedKeyBag() {
    // Tag 48 is 0x30, a constructed SEQUENCE.
    tag = 48;
  }

  @Override
  public void encode(Asn1Buffer output) {
    Asn1Buffer b = new Asn1Buffer();
    b.append(algorithm);
    b.append(Asn1Buffer.tlv(4, encryptedData));
    b.wrap(tag);
    output.append(b.toBytes());
  }

  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    Asn1Buffer e = input.readElement();
    readHeader(e);
    Asn1Buffer a = e.readElement();
    algorithm = a.toBytes();
    a.endElement();
    encryptedData = e.readContent(4);
    e.endElement();
  }
}
