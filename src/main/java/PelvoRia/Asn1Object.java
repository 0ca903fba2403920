package PelvoRia;

/**
 * The base of the ASN.1 elements read from an Asn1Buffer: the tag, encode and decode.
 */
abstract class Asn1Object {
  int tag;

  public abstract void encode(Asn1Buffer output) throws BaseException;

  public abstract void decode(Asn1Buffer input) throws BaseException;

  /** Reads the header of the element the buffer holds and checks it against tag. */
  void readHeader(Asn1Buffer input) throws BaseException {
    input.readHeader(tag);
  }
}
