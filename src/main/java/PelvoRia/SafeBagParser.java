package PelvoRia;

/**
 * Parses a bag made of an object identifier and its content
 */

class SafeBagParser extends FrameCodec {

  OidField oidParser = new OidField(); 
  ExplicitField contentParser = new ExplicitField(128 + 32);

  /**
   * SafeBagParser()
   */
  public SafeBagParser() {
    typeCode = 48;
  }
 

  /**
   * encodes the Bag
   */
  @Override
  public void encode(Asn1Buffer out) throws CodecException {

    Asn1Buffer inner = new Asn1Buffer();

    oidParser.encode(inner);
    contentParser.encode(inner);

    inner.wrap(typeCode);
    out.append(inner.toBytes());
  }

  /**
   * decodes the Bag
   */
  @Override
  protected int decodeFields(byte[] data, int offset)
  {
    offset = oidParser.decode(data, offset);
    // If the identifier did not decode, stop at the offset returned so far.
    if (!oidParser.complete)
    {
      return offset;
    }

    Object ready = null;
    // Only this identifier has its content decoded. Any other identifier skips content decoding
    // but still reaches decodeRemainder below.
    if (oidParser.oid.equals("1.2.840.113549.1.9.22.1"))
    {
      offset = contentParser.decode(data, offset, new OctetString());
      if (!contentParser.complete)
      {
        return offset;
      }
    }
    else
    {
      new CodecException(224, "Unrecognized Content-Type object identifier " + oidParser.oid);
      // the error is not thrown; unknown content is skipped
    }

    // Both branches reach this call, so unrecognized bags are consumed the same way.
    offset = decodeRemainder(data, offset);

    return offset;

  }

}
