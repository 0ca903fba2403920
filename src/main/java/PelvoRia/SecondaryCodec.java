package PelvoRia;

/**
 * The second field of a MessageCodec record: an OCTET STRING (tag 4), such as a salt. OctetString holds and writes
 * it; this reads it from a buffer.
 */
class SecondaryCodec extends OctetString {
  public void decode(Asn1Buffer input) throws BaseException {
    value = input.readContent(typeCode);
  }
}
