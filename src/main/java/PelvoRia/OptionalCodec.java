package PelvoRia;

import java.math.BigInteger;

/**
 * The optional INTEGER (tag 2) of a MessageCodec record, such as an iteration count; present tells whether it is
 * there.
 */
class OptionalCodec extends Asn1Object {
  BigInteger value;
  private boolean present;

  OptionalCodec() {
    tag = 2;
  }

  boolean isPresent() {
    return present;
  }

  void setPresent(boolean present) {
    this.present = present;
  }

  @Override
  public void encode(Asn1Buffer output) {
    output.append(Asn1Buffer.tlv(tag, value.toByteArray()));
  }

  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    byte[] c = input.readContent(tag);
    if (c.length == 0) {
      throw new BaseException("Empty INTEGER");
    }
    value = new BigInteger(c);
  }
}
