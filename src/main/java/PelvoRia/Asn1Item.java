package PelvoRia;

/**
 * An item of an Asn1Set.
 */
abstract class Asn1Item {
  abstract void encode(Asn1Buffer output);

  abstract void decode(Asn1Buffer input) throws BaseException;
}
